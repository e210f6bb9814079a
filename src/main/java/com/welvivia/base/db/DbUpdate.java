/*
 * Migrates the local afinal tables when the schema version stored in settings is lower than
 * XYSettings.CURRENT_DBVERSION. checkUpdate reads the stored version and then runs, in ascending
 * order, each step whose threshold is at or above it, so an old install passes through every later
 * step. Most steps load all rows into memory, clear the table through its dao and save the rows
 * back; the last step only deletes employee rows. The current version is written back afterwards,
 * so later calls do nothing until the constant is raised.
 */
package com.welvivia.base.db;

import com.welvivia.base.activity.BaseTabActivity;
import com.welvivia.base.config.XYSettings;
import com.welvivia.chat.model.Chat;
import com.welvivia.login.model.Emp;
import com.welvivia.robot.model.RobotBean;
import com.welvivia.task.model.InstantMessage;
import com.welvivia.task.model.Topic;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class DbUpdate {

    private InstantMessageDao messageDao;
    private EmpDao empDao;
    private ChatDao chatDao;
    private RobotDao robotDao;
    private BaseTabActivity activity;
    /**
     * A separate handle from the daos; steps 1 to 4 use it for direct re-saves.
     */
    private FinalDb finalDb;

    public DbUpdate(BaseTabActivity activity,
                    InstantMessageDao messageDao, EmpDao empDao, ChatDao chatDao,RobotDao robotDao){
        this.messageDao = messageDao;
        this.empDao = empDao;
        this.chatDao = chatDao;
        this.robotDao = robotDao;
        this.activity = activity;
        finalDb = FinalDb.create(activity, true);
    }

    /**
     * 数据库更新
     */
    public void checkUpdate() {
        // 数据库版本更新
        String old_dbversion = activity.mSettings.getString(XYSettings.DBVERSION,"0");
        // A missing key reads as version 0; a non-numeric stored value makes parseInt throw.
        int oldDbVersion = Integer.parseInt(old_dbversion);
        // For example, a stored "3" with CURRENT_DBVERSION 6 runs the <=3, <=4 and <=5 blocks,
        // while a stored "6" runs none.
        if (XYSettings.CURRENT_DBVERSION > oldDbVersion){
            // Version 0 means no version was ever recorded; messages, employees and topics are
            // each rebuilt through their dao's own save method.
            if (oldDbVersion <= 0) {
                // 消息数据库升级
                List<InstantMessage> listMsg = messageDao.findAllMessage();
                // Rows are loaded before the table is cleared because the loop re-inserts them
                // from this in-memory list.
                messageDao.deleteInstantMessageTable();
                if (listMsg != null && listMsg.size() > 0) {
                    for (int i = 0; i < listMsg.size(); i++) {
                        messageDao.saveInstantMessage(listMsg.get(i));
                    }
                }
                // 人员数据库升级
                List<Emp> listEmp = empDao.findAll();
                empDao.deleteTable();
                if (listEmp != null && listEmp.size() > 0) {
                    for (int i = 0; i < listEmp.size(); i++) {
                        empDao.save(listEmp.get(i));
                    }
                }
                // 话题数据库升级
                List<Topic> listTopic = messageDao.findAllTopic();
                messageDao.deleteTopicTable();
                if (listTopic != null && listTopic.size() > 0) {
                    for (int i = 0; i < listTopic.size(); i++) {
                        messageDao.saveTopic(listTopic.get(i));
                    }
                }
            }
            if (oldDbVersion <= 1) {   // 消息数据库升级
                List<InstantMessage> listMsg = messageDao.findAllMessage();
                messageDao.deleteInstantMessageTable();
                if (listMsg != null && listMsg.size() > 0) {
                    for (int i = 0; i < listMsg.size(); i++) {
                        // Rows here go through finalDb.save directly rather than through
                        // messageDao.saveInstantMessage.
                        finalDb.save(listMsg.get(i));
                    }
                }
            }

            if (oldDbVersion <= 2) { // 消息分类  分 单聊 和 任务
                List<InstantMessage> listMsg = messageDao.findAllMessage();
                messageDao.deleteInstantMessageTable();
                if (listMsg != null && listMsg.size() > 0) {
                    for (int i = 0; i < listMsg.size(); i++) {
                        InstantMessage instantMessage = listMsg.get(i);
                        // A message with a non-empty uuid is tagged SingleChat, and one with a
                        // null or empty uuid is tagged Task, before it is saved back.
                        if(instantMessage.getUuid() != null && !"".equals(instantMessage.getUuid())){
                            instantMessage.setMsgFrom("SingleChat");
                        }else{
                            instantMessage.setMsgFrom("Task");
                        }
                        finalDb.save(instantMessage);
                    }
                }
            }

            if (oldDbVersion <= 3) { // 聊天消息表升级
                List<Chat> listChat = finalDb.findAll(Chat.class);
                // clearAllDatas drops the table and clears afinal's cached table info, so the
                // saves below rebuild it from the current Chat class.
                chatDao.clearAllDatas();
                if (listChat != null && listChat.size() > 0) {
                    for (int i = 0; i < listChat.size(); i++) {
                        finalDb.save(listChat.get(i));
                    }
                }
            }

            if (oldDbVersion <= 4) { // 机器人聊天表升级
                List<RobotBean> listRobeat = finalDb.findAll(RobotBean.class);
                // Robot chat rows follow the same load, clear and re-save pattern, using the raw
                // handle.
                robotDao.deleteInstantRobotBeanTable();
                if (listRobeat != null && listRobeat.size() > 0) {
                    for (int i = 0; i < listRobeat.size(); i++) {
                        finalDb.save(listRobeat.get(i));
                    }
                }
            }
            if (oldDbVersion <= 5) { // 删除EmpTable表中内容

                // Employee rows are deleted and not copied back; the table itself stays.
                empDao.clear(); //删除人员信息
            }

            // Runs only after an upgrade; commit writes synchronously, and if any step throws
            // first, the version is not advanced and the steps run again next time.
            activity.mSettings.getPreferences().edit().putString(XYSettings.DBVERSION, String.valueOf(XYSettings.CURRENT_DBVERSION)).commit();
        }
    }
}
