/*
 * Keeps the local afinal FinalDb tables for chat-list entries (InstantMessage), task topics and
 * their attachments, and scopes most InstantMessage reads and writes to the user name read at
 * construction. The task, chat, system and robot save methods look up the row for a task id, chat
 * uuid or msgFrom value. They bump its unread count, delete the matching rows and save the changed
 * object, so one row per key and user remains. Lists sort by topDate then lastUpdate, so pinning
 * stores the current time in topDate and unpinning stores 0. Topics are joined to entries, and
 * attachments to topics, by one extra query per row.
 */
package com.welvivia.base.db;

import android.content.Context;

import com.welvivia.base.BaseApplication;
import com.welvivia.chat.model.Chat;
import com.welvivia.robot.model.RobotBean;
import com.welvivia.task.model.Attachment;
import com.welvivia.task.model.InstantMessage;
import com.welvivia.task.model.Topic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.table.TableInfo;

public class InstantMessageDao {
    private FinalDb finalDb;
    /**
     * Read once from settings when the DAO is built, "" if unset, so a DAO made before login keeps
     * that value for every query.
     */
    private String userName;

    public InstantMessageDao(Context context) {
        this.finalDb = FinalDb.create(context,true);
        userName = BaseApplication.getInstance().getSettings().getString("USER_NAME","");
    }
    //转义SQL字符串字面量中的单引号
    private static String escapeSql(String value){
        return value == null ? null : value.replace("'", "''");
    }
    public void delete(Long id){
        finalDb.deleteById(InstantMessage.class, id);
    }
    /**
     * Removes only Topic rows; the task's InstantMessage row and the attachments stay (see
     * deleteOneInstantMessage and deleteAllAttachmentByTopicId).
     */
    public void deleteAllByTaskId(Long taskId){
        finalDb.deleteByWhere(Topic.class, "taskId = "+taskId);
    }
    public void deleteByTopicId(Long id){
        finalDb.deleteByWhere(Topic.class, "topicId = "+id);
    }

    public void deleteAllAttachmentByTopicId(Long topicId){
        finalDb.deleteByWhere(Attachment.class, "topicId = "+topicId);
    }

    /**
     * Keyed by primary key rather than task id; a missing row leaves m null, and setTopDate then
     * throws.
     */
    public void top(Long id){
        InstantMessage m = finalDb.findById(id, InstantMessage.class);
        m.setTopDate(new Date().getTime());
        finalDb.update(m);
    }
    /**
     * Stores the pin time in epoch milliseconds, so under the "topDate DESC" ordering the latest
     * pinned entry lists first; returns false and writes nothing when the user has no row for the
     * task.
     */
    public Boolean toTop(Long taskId){
        Boolean b;
        InstantMessage m = findMessageByTaskId(taskId);
        if(m==null)
            b = false;
        else{
            m.setTopDate(new Date().getTime());
            finalDb.update(m);
            b = true;
        }
        return b;
    }
    /**
     * 0 sorts below every pin timestamp, so the entry falls back to lastUpdate order among
     * unpinned rows.
     */
    public Boolean cancelTop(Long taskId){
        Boolean b;
        InstantMessage m = findMessageByTaskId(taskId);
        if(m==null)
            b = false;
        else{
            m.setTopDate(0L);
            finalDb.update(m);
            b = true;
        }
        return b;
    }
    /**
     * Returns null when the user has no row for the task, 0 when it is not pinned, otherwise the
     * pin time in milliseconds.
     */
    public Long isTop(Long taskId){
        InstantMessage m = findMessageByTaskId(taskId);
        if(m==null)
            return null;
        else{
            return m.getTopDate();
        }
    }
    public void unTop(Long id){
        InstantMessage m = finalDb.findById(id, InstantMessage.class);
        m.setTopDate(0L);
        finalDb.update(m);
    }
    /**
     * Only the first topic with this id is changed.
     */
    public void updateTopicLocalPath(Long topicId,String fileLocalPath){
        List<Topic> topics = finalDb.findAllByWhere(Topic.class,"topicId = "+topicId);
        if(topics!=null && topics.size()>0){
            Topic topic = topics.get(0);
            topic.setFileLocalPath(fileLocalPath);
            finalDb.update(topic);
        }
    }

    /**
     * Finds a topic saved before upload by its local file path and gives it the server topicId and
     * state; if several share the path, only the first is changed.
     */
    public void updateTopicIdAndUpdate(Long topicId,int updateState,String fileLocalPath){
        List<Topic> topics = finalDb.findAllByWhere(Topic.class,"fileLocalPath = '"+escapeSql(fileLocalPath)+"'");
        if(topics!=null && topics.size()>0){
            Topic topic = topics.get(0);
            topic.setTopicId(topicId);
            topic.setUpdateState(updateState);
            finalDb.update(topic);
        }
    }
    /**
     * Same as the path-based overload, but it matches the topic by creation time and task id, for
     * topics without a file.
     */
    public void updateTopicIdAndUpdate(Long topicId,int updateState,long createDate,long taskId){
        List<Topic> topics = finalDb.findAllByWhere(Topic.class, "createDate = " + createDate + " and taskId = " + taskId);
        if(topics!=null && topics.size()>0){
            Topic topic = topics.get(0);
            topic.setTopicId(topicId);
            topic.setUpdateState(updateState);
            finalDb.update(topic);
        }
    }
    /**
     * Moves attachments from a temporary topic id to the new one, one update per row, so
     * getAttachments and findTopicByTaskId find them under the new id.
     */
    public void updateTopicIdInAttachment(Long oldTopicId,Long newTopicId){
        List<Attachment> atts = finalDb.findAllByWhere(Attachment.class,"topicId = "+oldTopicId);
        if(atts!=null && atts.size()>0){
            for(Attachment att:atts){
                att.setTopicId(newTopicId);
                finalDb.update(att);
            }
        }
    }

    public void updateTopicUpdateValue(int updateState,String fileLocalPath){
        List<Topic> topics = finalDb.findAllByWhere(Topic.class,"fileLocalPath = '"+escapeSql(fileLocalPath)+"'");
        if(topics!=null && topics.size()>0){
            Topic topic = topics.get(0);
            topic.setUpdateState(updateState);
            finalDb.update(topic);
        }
    }

    public void removeTopicByFileLocatPath(String fileLocalPath){
        finalDb.deleteByWhere(Topic.class, "fileLocalPath = '"+escapeSql(fileLocalPath)+"'");
    }
    /**
     * The entry is written before the topic, so its lastTopicId is whatever topicId the caller
     * already set on the topic.
     */
    public void addTopic(String iconPath,String subject,Topic topic){ //保存在线消息和话题
        saveInstantMessage(iconPath, subject, topic);
        finalDb.save(topic);
    }
    public void addTopicOnly(Topic topic){ //只保存话题
        finalDb.save(topic);
    }


    //保存及时消息
    public void saveInstantMessage(String iconPath,String subject,Topic topic){
        // A null task id skips the lookup, so a fresh entry is made.
        InstantMessage m = findMessageByTaskId(topic.getTaskId());
        if(m==null)
            m = new InstantMessage();
        m.setTaskId(topic.getTaskId());
        m.setIconPath(iconPath);
        m.setSubject(subject);
        // E.g. an entry with 2 unread becomes 3.
        m.setUnReadCount(m.getUnReadCount()+1);
        m.setLastTopic(topic);
        m.setLastTopicId(topic.getTopicId());
        m.setLastUpdate(topic.getCreateDate());
        m.setUserName(userName);
        m.setMsgFrom("Task");
        // The old row is deleted before the save, so the task keeps one entry per user instead of
        // gaining a duplicate.
        finalDb.deleteByWhere(InstantMessage.class,"taskId = "+topic.getTaskId()+" and userName = '"+userName+"'");
        finalDb.save(m);
    }
    /**
     * Chat entries are keyed by uuid instead of task id and marked "SingleChat".
     */
    public void saveInstantMessage(Chat chat){

        InstantMessage m = findMessageByUuid(chat.getUuid());
        if(m==null)
            m = new InstantMessage();
        m.setIconPath(chat.getChatIconPath());
        m.setSubject(chat.getChatName());
        m.setUnReadCount(m.getUnReadCount()+1);
        m.setLastUpdate(chat.getCreateDate());
        m.setUserName(userName);
        m.setUuid(chat.getUuid());
        m.setPhoneNum(chat.getChatPhoneNum());
        m.setChatId(chat.getChatId());
        m.setMsgType(chat.getMsgType());
        m.setMsgFrom("SingleChat");
        // Content is set only for Text and Picture; other message types keep the content the
        // existing entry had.
        if("Text".equals(chat.getMsgType()))
            m.setContent(chat.getContent());
        else if("Picture".equals(chat.getMsgType()))
            m.setContent("图片");
        // Replaces this user's row for the uuid so one entry per chat remains.
        finalDb.deleteByWhere(InstantMessage.class,"uuid = '"+escapeSql(chat.getUuid())+"' and userName = '"+userName+"'");
        finalDb.save(m);
    }
    public void saveInstantSystemMessage(Topic topic){
        // The user has at most one "System" entry, found by msgFrom, whatever topic produced it.
        InstantMessage m = findSystemMessage();
        if(m==null)
            m = new InstantMessage();
        m.setUnReadCount(m.getUnReadCount()+1);
        m.setLastUpdate(topic.getCreateDate());
        m.setUserName(userName);
        m.setContent(topic.getContent());
        m.setMessageAutherName(topic.getAuthorName());
        m.setMsgFrom("System");
        finalDb.deleteByWhere(InstantMessage.class,"msgFrom = 'System' and userName = '"+userName+"'");
        finalDb.save(m);
    }
    /**
     * Saves the entry as given with only the user name filled in; there is no lookup or delete, so
     * a repeated call can add a second row for the same key.
     */
    public void saveInstantMessage(InstantMessage m){
        m.setUserName(userName);
        finalDb.save(m);
    }
    public void saveTopic(Topic topic){
        finalDb.save(topic);
    }
    /**
     * Returns null without querying when taskId is null; if several rows match, the first is used.
     */
    private InstantMessage findMessageByTaskId(Long taskId){
        List<InstantMessage> list = new ArrayList<InstantMessage>();
        if(taskId!=null)
            list = finalDb.findAllByWhere(InstantMessage.class, "taskId = "+taskId+" and userName = '"+userName+"'");
        if(list!=null && list.size()>0)
            return list.get(0);
        else
            return null;
    }
    private InstantMessage findSystemMessage(){
        List<InstantMessage> list = new ArrayList<InstantMessage>();
        list = finalDb.findAllByWhere(InstantMessage.class, "msgFrom = 'System' and userName = '"+userName+"'");
        if(list!=null && list.size()>0)
            return list.get(0);
        else
            return null;
    }
    private InstantMessage findMessageByUuid(String uuid){
        List<InstantMessage> list = new ArrayList<InstantMessage>();
        // An empty uuid skips the query and yields null.
        if(!"".equals(uuid))
            list = finalDb.findAllByWhere(InstantMessage.class, "uuid = '"+escapeSql(uuid)+"' and userName = '"+userName+"'");
        if(list!=null && list.size()>0)
            return list.get(0);
        else
            return null;
    }
    /**
     * taskId goes into the clause unquoted, so it must be numeric text; topics come oldest first,
     * and each gets its attachments from its own query.
     */
    public List<Topic> findTopicByTaskId(String taskId){
        List<Topic> topics = finalDb.findAllByWhere(Topic.class, "taskId = "+taskId,"createDate ASC");
        for(Topic t:topics){
            List<Attachment> attachments = finalDb.findAllByWhere(Attachment.class,"topicId = "+t.getTopicId());
            t.setAttachments(attachments);
        }
        return topics;
    }
    /**
     * Only this user's entries: pinned ones first with the latest pin on top, then the rest by
     * newest lastUpdate; lastTopic is reloaded from the Topic table by lastTopicId.
     */
    public List<InstantMessage> findAll(){
        List<InstantMessage> messages = new ArrayList<InstantMessage>();
        List<InstantMessage> dbMessages = finalDb.findAllByWhere(InstantMessage.class, "userName = '"+userName+"'","topDate DESC,lastUpdate DESC");
        if(dbMessages!=null){
            for(InstantMessage m:dbMessages){
                if(m.getLastTopicId()!=null){
                    List<Topic> lastTopics = finalDb.findAllByWhere(Topic.class,"topicId = "+m.getLastTopicId());
                    if(lastTopics!=null && lastTopics.size()>0){
                        m.setLastTopic(lastTopics.get(0));
                    }
                }
                messages.add(m);
            }
        }else{
            return messages;
        }
        return messages;
    }
    /**
     * Same join and ordering as findAll, but with no user filter, so every user's entries are
     * returned.
     */
    public List<InstantMessage> findAllMessage(){
        List<InstantMessage> messages = new ArrayList<InstantMessage>();
        List<InstantMessage> dbMessages = finalDb.findAll(InstantMessage.class,"topDate DESC,lastUpdate DESC");
        if(dbMessages!=null){
            for(InstantMessage m:dbMessages){
                if(m.getLastTopicId()!=null){
                    List<Topic> lastTopics = finalDb.findAllByWhere(Topic.class,"topicId = "+m.getLastTopicId());
                    if(lastTopics!=null && lastTopics.size()>0){
                        m.setLastTopic(lastTopics.get(0));
                    }
                }
                messages.add(m);
            }
        }else{
            return messages;
        }
        return messages;
    }
    public List<Topic> findAllTopic(){
        return finalDb.findAll(Topic.class);
    }
    /**
     * Substring match on subject with no ordering; only quotes are escaped, so % and _ in the
     * input still act as wildcards.
     */
    public List<InstantMessage> findBySearch(String subject){
        List<InstantMessage> messages = new ArrayList<InstantMessage>();
        List<InstantMessage> dbMessages = finalDb.findAllByWhere(InstantMessage.class, "subject like '%"+escapeSql(subject)+"%' and userName = '"+userName+"'");
        if(dbMessages!=null){
            for(InstantMessage m:dbMessages){
                if(m.getLastTopicId()!=null){
                    List<Topic> lastTopics = finalDb.findAllByWhere(Topic.class,"topicId = "+m.getLastTopicId());
                    if(lastTopics!=null && lastTopics.size()>0){
                        m.setLastTopic(lastTopics.get(0));
                    }
                }
                messages.add(m);
            }
        }else{
            return messages;
        }
        return messages;
    }
    /**
     * afinal's cached table info is cleared after the drop, so later access does not rely on the
     * dropped table.
     */
    public void deleteInstantMessageTable(){  //删除在线消息表
        finalDb.dropTable(InstantMessage.class);
        TableInfo.clearTableInfoMap();
    }
    public void deleteTopicTable(){  //删除话题表
        finalDb.dropTable(Topic.class);
        TableInfo.clearTableInfoMap();
    }
    /**
     * Deletes only the user's entry for the task; its topics remain.
     */
    public void deleteOneInstantMessage(Long taskId){
        finalDb.deleteByWhere(InstantMessage.class, "taskId = "+taskId+" and userName = '"+userName+"'");
    }
    /**
     * Resets the unread count that saveInstantMessage increments; does nothing when no entry
     * exists.
     */
    public void tagMessageReaded(Long taskId){  //将某一个消息标注为已读状态
        InstantMessage m = findMessageByTaskId(taskId);
        if(m!=null){
            m.setUnReadCount(0);
            finalDb.update(m);
        }
    }
    public void tagMessageReaded(String uuid){  //将某一个消息标注为已读状态
        InstantMessage m = findMessageByUuid(uuid);
        if(m!=null){
            m.setUnReadCount(0);
            finalDb.update(m);
        }
    }
    public void tagSystemMessageReaded(){
        InstantMessage m = findSystemMessage();
        if(m!=null){
            m.setUnReadCount(0);
            finalDb.update(m);
        }
    }
    public void saveAttachment(Attachment attachment){
        finalDb.save(attachment);
    }
    /**
     * The String id is passed straight to afinal as the primary key value.
     */
    public Attachment findById(String id){
        return finalDb.findById(id, Attachment.class);
    }
    /**
     * id is placed unquoted into the clause, so it must be numeric text.
     */
    public List<Attachment> getAttachments(String id){
        return finalDb.findAllByWhere(Attachment.class, "topicId = "+id);
    }

    /**
     * Unlike saveInstantMessageForFirstInStall, this does not raise the unread count: an existing
     * row keeps its count.
     */
    public void saveInstantMessage(RobotBean bean) {
        InstantMessage m = findMessageByMsgForm("SystemForRobot");
        if(m==null)
            m = new InstantMessage();
        m.setSubject(bean.getEmpName());
        m.setLastUpdate(bean.getCreateDate());
        m.setUserName(userName);
        m.setMsgFrom("SystemForRobot");
        m.setContent(bean.getContent());
        finalDb.deleteByWhere(InstantMessage.class,"msgFrom = 'SystemForRobot' and userName = '"+userName+"'");
        finalDb.save(m);
    }

    /**
     * Works for any msgFrom value; returns the first of this user's rows that match.
     */
    private InstantMessage findMessageByMsgForm(String fromSystemRobot) {
        List<InstantMessage> list = new ArrayList<InstantMessage>();
        list = finalDb.findAllByWhere(InstantMessage.class, "msgFrom = '"+escapeSql(fromSystemRobot)+"' and userName = '"+userName+"'");
        if(list!=null && list.size()>0)
            return list.get(0);
        else
            return null;
    }

    /**
     * Same replace-by-msgFrom as the robot overload above, but also adds one to the unread count.
     */
    public void saveInstantMessageForFirstInStall(RobotBean bean) {
        InstantMessage m = findMessageByMsgForm("SystemForRobot");
        if(m==null)
            m = new InstantMessage();
        m.setSubject(bean.getEmpName());
        m.setUnReadCount(m.getUnReadCount()+1);
        m.setLastUpdate(bean.getCreateDate());
        m.setUserName(userName);
        m.setMsgFrom("SystemForRobot");
        m.setContent(bean.getContent());
        finalDb.deleteByWhere(InstantMessage.class,"msgFrom = 'SystemForRobot' and userName = '"+userName+"'");
        finalDb.save(m);
    }

    /**
     * Takes the msgFrom value from the caller, so it can clear the count for any source.
     */
    public void tagRobotMessageReaded(String msgFrom) {
        InstantMessage m = findMessageByMsgForm(msgFrom);
        if(m!=null){
            m.setUnReadCount(0);
            finalDb.update(m);
        }
    }

    /**
     * Same subject search as findBySearch, but ordered like findAll, pinned first.
     */
    public List<InstantMessage> findAllByKey(String content) {
        List<InstantMessage> messages = new ArrayList<InstantMessage>();
        List<InstantMessage> dbMessages = finalDb.findAllByWhere(InstantMessage.class,"subject like '%"+escapeSql(content)+"%' and userName = '"+userName+"'", "topDate DESC,lastUpdate DESC");
        if(dbMessages!=null){
            for(InstantMessage m:dbMessages){
                if(m.getLastTopicId()!=null){
                    List<Topic> lastTopics = finalDb.findAllByWhere(Topic.class,"topicId = "+m.getLastTopicId());
                    if(lastTopics!=null && lastTopics.size()>0){
                        m.setLastTopic(lastTopics.get(0));
                    }
                }
                messages.add(m);
            }
        }else{
            return messages;
        }
        return messages;
    }
}
