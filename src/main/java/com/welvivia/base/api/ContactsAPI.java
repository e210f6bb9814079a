/*
 * Queries and manages a company's staff: the full list, frequent collaborators, members grouped by
 * department, one employee's details, and removing staff or granting and revoking admin rights.
 * Every call goes through TodayTaskRestClient.get, including the ones that change data, and every
 * result comes back through the XYHttpResponseHandler.
 */
package com.welvivia.base.api;

import com.loopj.android.http.RequestParams;
import com.welvivia.base.config.BaseUrls;

public class ContactsAPI {
    /**
     * 获取公司所有员工列表
     *
     * @param handler
     */
    public void allEmpList(XYHttpResponseHandler handler) {
        TodayTaskRestClient.get(BaseUrls.URL_EMPLIST, null, handler);
    }

    /**
     * 获取经常协作伙伴
     *
     * @param handler
     */
    public void offenCooperationMates(XYHttpResponseHandler handler) {
        TodayTaskRestClient.get(BaseUrls.URL_OFFEN_COOPERATIONMATES, null, handler);
    }

    /**
     * 获取按部门分组获取公司成员
     *
     * @param handler
     */
    public void listGroupByDept(XYHttpResponseHandler handler) {
        TodayTaskRestClient.get(BaseUrls.URL_LISTGROUPBYDEPT, null, handler);
    }

    /**
     * 获取员工信息
     * empId
     *
     * @param handler
     */
    public void getEmpInfo(Long empId, XYHttpResponseHandler handler) {
        // Builds its own params from empId, so callers pass only the id; a null empId throws
        // NullPointerException at toString before any request, and an id of 42L is sent as the
        // string "42" under the key empId.
        RequestParams params = new RequestParams();
        params.put("empId", empId.toString());
        TodayTaskRestClient.get(BaseUrls.URL_GETEMPINFO, params, handler);
    }

    /**
     * 离职
     * empIds
     *
     * @param params：参数名称
     * @param handler
     */
    public void removeEmp(RequestParams params, XYHttpResponseHandler handler) {
        TodayTaskRestClient.get(BaseUrls.URL_REMOVEEMP, params, handler);
    }

    /**
     * 设置管理员
     */
    public void setAdmin(RequestParams params, XYHttpResponseHandler handler) {
        TodayTaskRestClient.get(BaseUrls.URL_SETADMIN, params, handler);
    }

    /**
     * 取消管理员
     */
    public void removeAdmin(RequestParams params, XYHttpResponseHandler handler) {
        TodayTaskRestClient.get(BaseUrls.URL_REMOVEADMIN, params, handler);
    }

}
