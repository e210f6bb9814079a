/*
 * Saves robot messages with afinal FinalDb and lists the logged-in employee's messages oldest
 * first.
 */
package com.welvivia.base.db;

import android.content.Context;

import com.welvivia.base.config.BaseUrls;
import com.welvivia.robot.model.RobotBean;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.table.TableInfo;

public class RobotDao {
    private FinalDb finalDb;
    public RobotDao(Context context) {
        this.finalDb = FinalDb.create(context,true);
    }
    public List<RobotBean> getAllByUserId() {
        // Needs BaseUrls.loginEmp set; the id is read on each call, not kept by the DAO.
        List<RobotBean> list = finalDb.findAllByWhere(RobotBean.class,"userId ="+ BaseUrls.loginEmp.getId(),"createDate ASC");
        return list;
    }
    public void save(RobotBean robotBean){
        finalDb.save(robotBean);
    }
    public void deleteInstantRobotBeanTable(){  //删除机器人消息表
        finalDb.dropTable(RobotBean.class);
        TableInfo.clearTableInfoMap();
    }
}
