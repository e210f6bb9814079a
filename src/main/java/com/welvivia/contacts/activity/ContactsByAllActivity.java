/*
 * Shows the company's colleagues in an expandable list: a leading '#' group of frequent
 * cooperation mates, followed by groups keyed by the first pinyin letter of each name. On creation
 * it fills the list from the EmpDao cache for the logged-in company schema when the cache has
 * rows, then fetches only the frequent mates; with no cache it runs a full refresh. A full refresh
 * chains two requests, frequent mates and then all colleagues, rebuilds the shared groups list and
 * rewrites the cache. Every callback path ends in refeshList, which expands the groups and stops
 * the refresh indicator. Touching the letter index bar jumps to the matching group and shows the
 * letter in a centered popup.
 */
package com.welvivia.contacts.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welvivia.android.ui.AssortView;
import com.welvivia.android.utils.pingyin4j.PinyinHelper;
import com.welvivia.android.utils.pingyin4j.comparator.LanguageComparator_CN;
import com.welvivia.base.activity.BaseExpandableListActivity;
import com.welvivia.base.api.ContactsAPI;
import com.welvivia.base.api.XYHttpResponseHandler;
import com.welvivia.base.api.XYHttpResponseInterface;
import com.welvivia.base.config.BaseUrls;
import com.welvivia.base.db.EmpDao;
import com.welvivia.contacts.adapter.GroupEmpByAllAdapter;
import com.welvivia.contacts.model.EmptListResult;
import com.welvivia.contacts.model.GroupEmpByFirstLetter;
import com.welvivia.login.model.Emp;
import com.welvivia.main.activity.ContactsActivity;
import com.welvivia.todayTask.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人列表界面
 */
public class ContactsByAllActivity extends BaseExpandableListActivity {

    private AssortView assortView;
    /**
     * Handed to the adapter in initView; the code only clears and refills this list and never
     * reassigns it, then calls notifyDataSetChanged to redraw.
     */
    List<GroupEmpByFirstLetter> groups = new ArrayList<>();
    private GroupEmpByAllAdapter mAdapter;
    private EmpDao empDao ;
    /**
     * Static flag set by UserDetailActivity.setRefresh after an admin or membership change;
     * onResume consumes it and resets it to false so that one change triggers one full reload.
     */
    public static boolean NeedRefresh=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_groupby_all);
        initBaseView();
        initView();
        // initData must run before loadLocalEmps, which reads through empDao, and initView must
        // run before both loaders because they use mListView and mAdapter.
        initData();
        loadLocalEmps();
        initAssortListener();
    }

    private void initView(){
        assortView = (AssortView) findViewById(R.id.assort);
        mAdapter = new GroupEmpByAllAdapter(getParent(),mActivity , groups,"false");
        mListView.setAdapter(mAdapter);
    }

    private void initData(){
        empDao=new EmpDao(this);
    }

    /**
     * 如果本地有数据，先加载本地数据，再去网络上获取数据，否则直接去网络上获取数据
     */
    private void loadLocalEmps() {
        // Reads the cache for the logged-in company schema only, which is the same schema
        // loadOnLineEmps stamps on each row it saves.
        List<Emp> emps = empDao.findAll(BaseUrls.loginEmp.getCompanySchema());
        // With a non-empty cache only the frequent mates are fetched here; the full colleague list
        // is reloaded later, by pull-down or by NeedRefresh.
        if (emps != null && emps.size() != 0) {
            // 本地数据放入列表中
            processLocalEmps(emps);
            // 显示刷新图标
            mListView.showFresh();
            // 加载在线数据
            new ContactsAPI().offenCooperationMates(new XYHttpResponseHandler(ContactsByAllActivity.this,
                    new XYHttpResponseInterface() {
                        @Override
                        public void onSuccess(String responseString) {
                            try{
                                //解析JSON
                                EmptListResult emptListResult= JSON.parseObject(responseString,EmptListResult.class);
                                // 处理在线数据
                                ArrayList<Emp> offenCooperationMates = emptListResult.getList();
                                // Copies the server id into empId, which later screens read;
                                // UserDetailActivity uses getEmpId for its chat and admin actions.
                                for(Emp emp:offenCooperationMates){
                                    emp.setEmpId(emp.getId());
                                }
                                // Inserts the frequent-mates group at position 0, ahead of the
                                // cached letter groups that processLocalEmps has just put in.
                                processOffenCooperationMates(offenCooperationMates);
                            }catch(Exception e){
                                // A parse failure still reaches refeshList, so the indicator
                                // started by showFresh is stopped.
                                showToast("网络异常！");
                                refeshList();
                            }
                            refeshList();
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // On a network failure the cached groups stay on screen; refeshList
                            // only redraws them and stops the indicator.
                            refeshList();
                        }
                    }));
        } else {
            // With no cache, the code goes straight to the full two-request load.
            onRefresh();;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // In multi-select mode the list is only redrawn so the selection marks update, and
        // NeedRefresh stays set for a later resume outside that mode.
        if("true".equals(ContactsActivity.multiSelect)){
            mAdapter.notifyDataSetChanged();
        }else{
            if(NeedRefresh){
                // Reset before reloading, so one flag set leads to exactly one reload.
                NeedRefresh=false;
                onRefresh();
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // showFresh starts the indicator, and every callback path of loadOnLineEmps stops it
        // through refeshList.
        mListView.showFresh();
        loadOnLineEmps();
    }

    /**
     * 加载在线数据
     */
    private void loadOnLineEmps() {
        // 获取常用联系人
        new ContactsAPI().offenCooperationMates(new XYHttpResponseHandler(ContactsByAllActivity.this,
                new XYHttpResponseInterface() {
                    @Override
                    public void onSuccess(String responseString) {
                        try{
                            // The frequent mates are held as final so the nested all-colleagues
                            // callback can use them; the second request is sent only after this
                            // first response parses.
                            final EmptListResult emptListResult= JSON.parseObject(responseString,EmptListResult.class);
                            final ArrayList<Emp> offenCooperationMates = emptListResult.getList();
                            for(Emp emp:offenCooperationMates){
                                emp.setEmpId(emp.getId());
                            }
                            // 获取所有同事
                            new ContactsAPI().allEmpList(new XYHttpResponseHandler(mActivity,new XYHttpResponseInterface() {
                                @Override
                                public void onSuccess(String responseString) {
                                    try{
                                        EmptListResult emptListResult= JSON.parseObject(responseString,EmptListResult.class);
                                        final List<Emp> emps = emptListResult.getList();
                                        for(Emp emp:emps){
                                            emp.setEmpId(emp.getId());
                                        }
                                        // The displayed groups and the cache are both updated only
                                        // when there is no error code.
                                        if(emptListResult.getErrorCode()==null){
                                            processEmps(offenCooperationMates, emps);
                                            // 保存本地数据
                                            empDao.clear();
                                            for(Emp emp:emps){
                                                emp.setCompanySchema(BaseUrls.loginEmp.getCompanySchema());
                                                empDao.save(emp);
                                            }
                                        }
                                    }catch(Exception e){
                                        showToast("网络异常！");
                                        refeshList();
                                    }
                                    refeshList();
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    refeshList();
                                }
                            }));
                        }catch(Exception e){
                            showToast("网络异常！");
                            refeshList();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // If the first request fails, the second is never sent and the current
                        // groups stay as they are.
                        refeshList();
                    }
                }));
    }

    /**
     * 处理本地联系人数据
     *
     * @param emps
     */
    private void processLocalEmps(List<Emp> emps) {
        // Replaces the whole list with the cached colleagues grouped by letter; the frequent mates
        // are added afterwards by processOffenCooperationMates.
        groups.clear();
        groups.addAll(sortEmp(emps));
        refeshList();
    }
    /**
     * 处理常用联系人数据
     *
     * @param offenCooperationMates
     */
    private void processOffenCooperationMates(ArrayList<Emp> offenCooperationMates){
        // Builds a group with key '#' and the localized frequent-mates title, the same shape that
        // processEmps builds.
        GroupEmpByFirstLetter group = new GroupEmpByFirstLetter();
        group.setGroupKey("#");
        group.setGroupName(mActivity.getString(R.string.offenCooperationMates));
        group.setEmps(offenCooperationMates);
        groups.add(0, group);
    }

    /**
     * 处理从服务器获取到的数据，添加到联系人列表中
     *
     * @param offenCooperationMates ,emps
     */
    private void processEmps(ArrayList<Emp> offenCooperationMates, List<Emp> emps) {
        // The frequent group goes in first and the letter groups after it, so this gives the same
        // final order as the cache path.
        groups.clear();
        GroupEmpByFirstLetter group = new GroupEmpByFirstLetter();
        group.setGroupKey("#");
        group.setGroupName(mActivity.getString(R.string.offenCooperationMates));
        group.setEmps(offenCooperationMates);
        groups.add(group);
        groups.addAll(sortEmp(emps));
    }

    /**
     * 根据中文名首写字母升序排序 <br>
     * 取得首字母用项目中自带library进行判断<br>
     *
     * @param emps 需要排序的集合
     */
    private List<GroupEmpByFirstLetter> sortEmp(List<Emp> emps) {
        // This local list shadows the field, so sorting never touches the displayed groups until
        // the caller adds the result.
        List<GroupEmpByFirstLetter> groups = new ArrayList<>();

        String headLetter;

        // Maps each head letter to its colleagues in input order, while headLetters records each
        // distinct letter once for sorting.
        HashMap<String, List<Emp>> tempHashMap = new HashMap<>();

        List<String> headLetters = new ArrayList<>();

        for (Emp e : emps) {

            // A missing or empty headWord is derived from the first character of the name's pinyin
            // head, upper-cased, and written back to the Emp so later sorts reuse it; charAt(0)
            // requires getPinYinHead to return at least one character.
            if (e.getHeadWord() == null || "".equals(e.getHeadWord())) {
                headLetter = (PinyinHelper.getPinYinHead(e.getName()).charAt(0))
                        + "";
                headLetter = headLetter.toUpperCase();
                e.setHeadWord(headLetter);
            } else {
                headLetter = e.getHeadWord();
            }

            // For example, head words Z, A, Z give headLetters [Z, A], map Z to the first and
            // third colleagues and map A to the second; the sort below orders the letters, not the
            // colleagues inside a group.
            if (!headLetters.contains(headLetter)) {
                headLetters.add(headLetter);
            }

            if (tempHashMap.containsKey(headLetter)) {
                tempHashMap.get(headLetter).add(e);
            } else {
                List<Emp> list = new ArrayList<>();
                list.add(e);
                tempHashMap.put(headLetter, list);
            }
        }
        Collections.sort(headLetters, new LanguageComparator_CN());

        for (String head : headLetters) {
            GroupEmpByFirstLetter g = new GroupEmpByFirstLetter();
            g.setGroupKey(head);
            g.setGroupName(head);
            // Each group takes the map's list for its letter, so colleagues inside a group keep
            // their input order.
            g.setEmps(tempHashMap.get(head));
            groups.add(g);
        }

        return groups;
    }

    /**
     * 刷新列表
     */
    protected void refeshList() {
        // Every group is expanded after each redraw so no section shows collapsed, and stopRefresh
        // then ends the pull-down indicator.
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < groups.size(); i++) {
            mListView.expandGroup(i);
        }
        mListView.stopRefresh();
    }

    /**
     * 字母索引触摸监听，定位分组并在屏幕中央显示所选字母
     */
    private void initAssortListener() {
        assortView
                .setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {

                    // These fields belong to the listener object, so the letter view is inflated
                    // once and the popup is reused while a finger stays down.
                    View layoutView = LayoutInflater.from(
                            ContactsByAllActivity.this).inflate(
                            R.layout.alert_dialog_letter, null);
                    PopupWindow popupWindow;
                    TextView text = (TextView) layoutView
                            .findViewById(R.id.content);

                    @Override
                    public void onTouchAssortListener(String str) {
                        // A result of -1 means no group has this key, and the list stays where it
                        // is.
                        int index = mAdapter.indexOfKey(str);
                        if (index != -1) {
                            mListView.setSelectedGroup(index);
                        }

                        if (popupWindow != null) {
                            text.setText(str);
                        } else {
                            // Created lazily on the first touch of a gesture, 200 by 200 pixels,
                            // not focusable, and centered over the activity's decor view.
                            popupWindow = new PopupWindow(layoutView, 200, 200,
                                    false);
                            // 显示在屏幕中央
                            popupWindow.showAtLocation(ContactsByAllActivity.this
                                    .getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        }
                        text.setText(str);

                    }

                    @Override
                    public void onTouchAssortUP() {
                        if (popupWindow != null)
                            popupWindow.dismiss();
                        // Clearing the reference makes the next touch create and show a new popup.
                        popupWindow = null;
                    }
                });
    }

}
