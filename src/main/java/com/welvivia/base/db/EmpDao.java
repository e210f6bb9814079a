/*
 * Thin afinal FinalDb wrapper for Emp rows: save, list all, find a head image by employee id, and
 * filter by company schema and name. deleteTable drops the table and clears afinal's cached table
 * info, while clear only deletes the rows.
 */
package com.welvivia.base.db;

import android.content.Context;

import com.welvivia.login.model.Emp;

import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.table.TableInfo;

public class EmpDao {
    private FinalDb finalDb;

    public EmpDao(Context context) {
        finalDb = FinalDb.create(context, true);
    }

    public void clear() {
        finalDb.deleteAll(Emp.class);
    }

    public void save(Emp emp) {
        finalDb.save(emp);
    }

    public List<Emp> findAll() {
        return finalDb.findAll(Emp.class);
    }

    public String findHeadImgById(Long empId) {
        String headImg = null;
        // A null empId becomes the text null in the clause; returns null when no row matches, ""
        // for a null first element, and otherwise that row's head image.
        List<Emp> empList = finalDb.findAllByWhere(Emp.class, "empId = " + empId);
        if (empList != null && empList.size() > 0) {
            if (empList.get(0) == null) {
                headImg = "";
            }else
            headImg = empList.get(0).getHeadImg();
        }

        return headImg;
    }

    /**
     * 删除人员表
     */
    public void deleteTable() {
        finalDb.dropTable(Emp.class);
        TableInfo.clearTableInfoMap();
    }

    //根据公司名称查询本公司的所有人
    public  List<Emp> findAll(String companySchema) {

        // Single quotes are doubled so the schema stays inside its literal; a null schema becomes
        // the text null.
        String schema = companySchema == null ? null : companySchema.replace("'", "''");
        return finalDb.findAllByWhere(Emp.class, "companySchema = '" + schema + "'");
    }

    //根据公司名称、姓名查询经过查询条件的人员内容
    public List<Emp> findByKey(String companySchema,String empName){
        String keyword = empName == null ? null : empName.replace("'", "''");
        String schema = companySchema == null ? null : companySchema.replace("'", "''");
        // The name matches anywhere as a substring, with % on both sides, so "li" matches any name
        // containing li within that company schema.
        return finalDb.findAllByWhere(Emp.class, "companySchema = '" + schema + "'and name like '%" + keyword +"%'");
    }
}
