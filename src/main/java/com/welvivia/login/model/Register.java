package com.welvivia.login.model;

import com.welvivia.base.model.BaseInfo;

public class Register extends BaseInfo {
    private static final long serialVersionUID = 1L;

	private String phoneNo;

    private String authCode;

    private String tempToken;

    private String realName;

    private String password;

    private String object;
    /**
     * @return the phoneNo
     */
    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     * @param phoneNo the phoneNo to set
     */
    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    /**
     * @return the authCode
     */
    public String getAuthCode() {
        return authCode;
    }

    /**
     * @param authCode the authCode to set
     */
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * @return the tempToken
     */
    public String getTempToken() {
        return tempToken;
    }

    /**
     * @param tempToken the tempToken to set
     */
    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

    /**
     * @return the realName
     */
    public String getRealName() {
        return realName;
    }

    /**
     * @param realName the realName to set
     */
    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}
}
