/*
 * Wraps the afinal FinalDb store for one-to-one chat rows (Chat) and for the mapping rows
 * (ChatUUID) that tie a chat partner's id to a conversation uuid. The constructor reads the
 * logged-in user's name and id from the app settings once, and several queries filter by that id
 * so that other accounts' rows are skipped. Where clauses are built by string concatenation, and
 * each string value passes through escapeSql first. Both updateUUID methods rename a uuid in three
 * places, in order: the mapping row, each Chat row carrying the old uuid, and the first matching
 * InstantMessage row.
 */
package com.welvivia.base.db;

import android.content.Context;

import com.welvivia.base.BaseApplication;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.config.XYSettings;
import com.welvivia.chat.model.Chat;
import com.welvivia.chat.model.ChatUUID;
import com.welvivia.task.model.InstantMessage;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.table.TableInfo;

/**
 * 保存单聊聊天内容的表的操作类
 */
public class ChatDao {

    private FinalDb finalDb;
    private String userName;
    private long userId;

    public ChatDao(Context context){
        finalDb = FinalDb.create(context,true);
        XYSettings mSettings = BaseApplication.getInstance().getSettings();
        userName = mSettings.getString(XYSettings.USER_NAME,"");
        // USER_ID is stored as a string, and a missing key falls back to "0", so userId is 0
        // before login; a non-numeric stored value makes parseLong throw and the constructor
        // fails.
        userId = Long.parseLong(mSettings.getString(XYSettings.USER_ID,"0"));
    }

    /**
     * 获取单聊所有数据
     * @param thisUUid  单聊标示
     */
    public List<Chat> getAllSingleChat(String thisUUid){
        List<Chat> chatList = new ArrayList<Chat>();
        // An empty uuid returns an empty list without a query; a null uuid passes this check,
        // escapeSql returns null, and the clause then compares against the text null.
        if (!"".equals(thisUUid)) {
            // Rows come back oldest first by createDate and only for the current userId.
            chatList = finalDb.findAllByWhere(Chat.class, "uuid = '" + escapeSql(thisUUid) + "' and userId = " + userId, "createDate ASC");
        }

        return chatList;
    }

    /**清空单聊表*/
    public void clearAllDatas(){
        // Drops the whole Chat table for every account rather than deleting rows; clearing
        // afinal's cached table info afterwards keeps later saves from relying on stale metadata
        // that says the table exists.
        finalDb.dropTable(Chat.class);
        TableInfo.clearTableInfoMap();
    }

    /**
     * 根据单聊标示id，清空单聊信息
     * @param chatId    单聊标示id
     */
    public void deleteAllByChatUUID(String chatId){
        finalDb.deleteByWhere(Chat.class,"uuid = '" + escapeSql(chatId) + "' and userId = " + userId);
    }

    /**
     * 根据成员id得到成员的uuid
     * @param chatPersonId 成员id
     */
    public String getUUID(long chatPersonId){
        String uuid = "";
        // An id of 0 is treated as no partner and yields "" without a query.
        if (chatPersonId != 0){
            List<ChatUUID> chatUUIDList = finalDb.findAllByWhere(ChatUUID.class,"chatId = " + chatPersonId + " and myId = " + userId);
            if (chatUUIDList != null && chatUUIDList.size() > 0){
                // If several mapping rows match, the first one returned is used.
                uuid = chatUUIDList.get(0).getUuid();
            }
        }
        return uuid;
    }

    /**
     * 保存单聊内容
     * @param chat  Chat需要保存的实体类
     */
    public void saveChat(Chat chat){
        // The owner is stamped here so that saved rows match the userId filters in
        // getAllSingleChat and deleteAllByChatUUID.
        chat.setUserId(userId);
        finalDb.save(chat);
    }

    /**
     * 根据内容、成员id、时间查询某条聊天记录
     */
    public Chat findChat(String Content,long chatId,long createDate){
        Chat chat = null;
        // Matches on content, partner id and exact timestamp; the clause has no userId term, and
        // the result is null when nothing matches.
        List<Chat> chatList = finalDb.findAllByWhere(Chat.class,"content = '" + escapeSql(Content) + "' and chatId = " + chatId + " and createDate = " + createDate);
        if (chatList != null && chatList.size() > 0){
            chat = chatList.get(0);
        }
        return chat;
    }

    /**
     * 根据文件名称查询该单聊信息
     * @param fileLocalPath 聊天内容的文件名称（包含路径）
     */
    public Chat findChatByLocalFilePath(String fileLocalPath){
        Chat chat = null;
        // Returns the first row with exactly this path, or null when none matches.
        List<Chat> chatList = finalDb.findAllByWhere(Chat.class,"fileLocalPath = '" + escapeSql(fileLocalPath) + "' ");
        if (chatList != null && chatList.size() > 0){
            chat = chatList.get(0);
        }
        return chat;
    }

    /**
     * 修改该单聊信息数据
     * @param chat      Chat 需要修改的单聊实体类
     */
    public void updateChat(Chat chat){
        finalDb.update(chat);
    }

    /**
     * 保存uuid表信息
     * @param uuid      uuid标示
     * @param chatId    发聊天的成员id
     */
    public void saveUUID(String uuid, long chatId){
        ChatUUID chatUUID = new ChatUUID();
        chatUUID.setChatId(chatId);
        // The owner id here comes from BaseUrls.loginEmp, not from the userId read in the
        // constructor, so loginEmp has to be set before this is called.
        chatUUID.setMyId(BaseUrls.loginEmp.getId());
        chatUUID.setUuid(uuid);
        finalDb.save(chatUUID);
    }

    /**
     * Looks up by uuid alone across all accounts, and returns the partner id of the first match,
     * or 0 for an empty or unknown uuid.
     */
    public long findChatIdFromChatUUID(String uuid){
        long chatId = 0;
        if (!"".equals(uuid)){
            List<ChatUUID> chatUUIDList = finalDb.findAllByWhere(ChatUUID.class,"uuid = '" + escapeSql(uuid) + "'");
            if (chatUUIDList != null && chatUUIDList.size() > 0){
                chatId = chatUUIDList.get(0).getChatId();
            }
        }
        return chatId;
    }

    /**
     * Runs the same query as getUUID: it returns the current user's uuid for that partner, or ""
     * when the id is 0 or unmapped.
     */
    public String findUuidFromChatId(long chatId){
        String uuid = "";
        if (chatId != 0){
            List<ChatUUID> chatUUIDList = finalDb.findAllByWhere(ChatUUID.class,"chatId = " + chatId + " and myId = " + userId);
            if (chatUUIDList != null && chatUUIDList.size() > 0){
                uuid = chatUUIDList.get(0).getUuid();
            }
        }
        return uuid;
    }

    /**
     * 修改两个人的UUID，并同步更新单聊和消息中的uuid
     */
    public void updateUUID(long chatId, String uuid){
        // Nothing changes for an id of 0 or when the current user has no mapping for that partner.
        if (chatId != 0) {
            List<ChatUUID> chatUUIDList = finalDb.findAllByWhere(ChatUUID.class, "chatId = " + chatId + " and myId = " + userId);
            if (chatUUIDList != null && chatUUIDList.size() > 0) {
                // The old uuid is captured before it is overwritten, so the Chat and message rows
                // still carrying it can be found afterwards.
                String oldUuid = chatUUIDList.get(0).getUuid();
                chatUUIDList.get(0).setUuid(uuid);

                finalDb.update(chatUUIDList.get(0));
                // Chat rows are matched by uuid only, so each row holding the old uuid is renamed
                // whatever its userId.
                List<Chat> chatList = finalDb.findAllByWhere(Chat.class, "uuid = '" + escapeSql(oldUuid) + "'");
                if (chatList != null && chatList.size() > 0) {
                    for (Chat chat : chatList) {
                        chat.setUuid(uuid);
                        finalDb.update(chat);
                    }
                }

                // Messages are scoped by userName rather than userId, and only the first match is
                // renamed; for example, with two message rows holding the old uuid, the second one
                // keeps it.
                List<InstantMessage> instantMessageList = finalDb.findAllByWhere(InstantMessage.class,"uuid = '" + escapeSql(oldUuid) + "' and userName = '" + escapeSql(userName) + "'");
                if (instantMessageList != null && instantMessageList.size() > 0) {
                    instantMessageList.get(0).setUuid(uuid);
                    finalDb.update(instantMessageList.get(0));
                }
            }
        }
    }

    /**
     * Runs the same cascade keyed by an old uuid instead of a partner id; only the first mapping
     * row with that uuid is renamed, and nothing happens if no row has it.
     */
    public void updateUUID(String oldUuid, String uuid){
        List<ChatUUID> chatUUIDList = finalDb.findAllByWhere(ChatUUID.class,"uuid = '" + escapeSql(oldUuid) + "'");
        if (chatUUIDList != null && chatUUIDList.size() > 0){
            chatUUIDList.get(0).setUuid(uuid);
            finalDb.update(chatUUIDList.get(0));

            List<Chat> chatList = finalDb.findAllByWhere(Chat.class, "uuid = '" + escapeSql(oldUuid) + "'");
            if (chatList != null && chatList.size() > 0) {
                for (Chat chat : chatList) {
                    chat.setUuid(uuid);
                    finalDb.update(chat);
                }
            }
            List<InstantMessage> instantMessageList = finalDb.findAllByWhere(InstantMessage.class,"uuid = '" + escapeSql(oldUuid) + "' and userName = '" + escapeSql(userName) + "'");
            if (instantMessageList != null && instantMessageList.size() > 0) {
                instantMessageList.get(0).setUuid(uuid);
                finalDb.update(instantMessageList.get(0));
            }
        }
    }

    /**
     * Returns true only for a non-empty uuid that appears in some mapping row, for any account.
     */
    public  boolean isUuidExist(String uuid){
        boolean isUuidExist = false;

        if (!"".equals(uuid)){
            List<ChatUUID> chatUUIDList = finalDb.findAllByWhere(ChatUUID.class, "uuid = '" + escapeSql(uuid) + "'");
            if (chatUUIDList != null && chatUUIDList.size() > 0) {
               isUuidExist = true;
            }
        }
       return isUuidExist;
    }

    /**
     * 修改聊天内容中，状态值
     */
    public void updateChatUpdateValue(int updateState,String localFilePath){
        // Only the first Chat row with this local file path gets the new state; the path is not
        // scoped by userId.
        List<Chat> chatList = finalDb.findAllByWhere(Chat.class,"fileLocalPath = '" + escapeSql(localFilePath) + "'");
        if (chatList != null && chatList.size() > 0){
            Chat chat = chatList.get(0);
            chat.setUpdateState(updateState);
            finalDb.update(chat);
        }
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value){
        // Doubling each single quote keeps a value inside its quoted SQL literal, so it's becomes
        // it''s; null is passed through unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}
