/*
 * Serializable record of one file attached to a topic message, stored in the "local_attachment"
 * table through afinal's SQLite annotations. It holds file metadata (name, suffix, sizes, paths,
 * picture flag, download status) plus the owning topic id, with plain getters and setters.
 * FileSendUtils fills the name, suffix, display size and topic id before saving it through the
 * message DAO.
 */
package com.welvivia.task.model;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name = "local_attachment")
public class Attachment implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * The public no-argument constructor lets reflection-based mappers create instances.
     */
    public Attachment() {
    }

    /**
     * Primary key column for the local table.
     */
    @Id
    private Long id;

    private String fileName;
    private String fileType;// 上传文件后缀(如jpg、txt)
    /**
     * Raw numeric size; the readable text shown to users is kept separately in displaySize.
     */
    private Double fileSize;// 上传时文件的真实大小
    private String displaySize;// 展示用的文件大小
    private String uploadDate;// 上传日期
    private String fullPathOriginal;// 图片原图地址
    private String fullPathAbbr;// 图片缩略图地址
    private Boolean isPicture;// 是否为图片
    private String uploadLocation; // serverpath
    private String allPath;
    /**
     * 附件所属主题
     */
    private Long topicId;
    private String downLoadStatus;// 下载状态

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public Double getFileSize() {
        return fileSize;
    }

    public void setFileSize(Double fileSize) {
        this.fileSize = fileSize;
    }

    public String getDisplaySize() {
        return displaySize;
    }

    public void setDisplaySize(String displaySize) {
        this.displaySize = displaySize;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getFullPathOriginal() {
        return fullPathOriginal;
    }

    public void setFullPathOriginal(String fullPathOriginal) {
        this.fullPathOriginal = fullPathOriginal;
    }

    public String getFullPathAbbr() {
        return fullPathAbbr;
    }

    public void setFullPathAbbr(String fullPathAbbr) {
        this.fullPathAbbr = fullPathAbbr;
    }

    /**
     * Boxed like the other fields, so null means unset; unboxing a null result to boolean throws.
     */
    public Boolean getIsPicture() {
        return isPicture;
    }

    public void setIsPicture(Boolean isPicture) {
        this.isPicture = isPicture;
    }

    public String getUploadLocation() {
        return uploadLocation;
    }

    public void setUploadLocation(String uploadLocation) {
        this.uploadLocation = uploadLocation;
    }

    public String getAllPath() {
        return allPath;
    }

    public void setAllPath(String allPath) {
        this.allPath = allPath;
    }

    public Long getTopicId() {
        return topicId;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }

    public String getDownLoadStatus() {
        return downLoadStatus;
    }

    public void setDownLoadStatus(String downLoadStatus) {
        this.downLoadStatus = downLoadStatus;
    }

}
