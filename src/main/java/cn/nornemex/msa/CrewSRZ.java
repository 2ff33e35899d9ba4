/*
 * Shows the certificate records stored under one ID number, which arrives as the "Idcard" intent
 * extra. The screen opens with a spinner. After a delay, a background thread sends one SQL query
 * through SocketClientNew and records the request's uuid in sendObjList. The client later calls
 * socketReceiveData with an XML reply. That method parses the reply into copolist and posts
 * message codes to notConnectHandler, which builds or clears the views on the thread that created
 * it. initDate reads scn, which onStart assigns, so the delayed thread depends on onStart having
 * run by the time it wakes.
 */
package cn.nornemex.msa;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nornemex.msa.db.crewSRZPO;
import cn.nornemex.msa.db.sendObj;
import cn.nornemex.msa.util.BaseActivity;
import cn.nornemex.msa.util.CallBack_Event;
import cn.nornemex.msa.util.GlobalUtil;
import cn.nornemex.msa.util.SocketClientNew;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;

public class CrewSRZ extends BaseActivity implements CallBack_Event {
    /**
     * Socket client recreated on every onStart and stopped in both onStop and onDestroy, so one
     * client lives per visible period of the activity.
     */
    public SocketClientNew scn;
    /**
     * One entry per query sent, holding the uuid that send_10H returned; replies are matched
     * against these entries, and the list is emptied once every entry is marked finished.
     */
    public List<sendObj> sendObjList = new ArrayList<sendObj>();
    private RelativeLayout layout_bottommenu;
    private LinearLayout layoutHome;
    private ImageView imgHome;
    private TextView tvTitle;
    private LinearLayout layoutBack;
    private ImageView imgBack;
    private LinearLayout contentLayout;
    /**
     * ID number to search for, copied from the launching intent; when null or empty, no query is
     * sent.
     */
    private String Idcard;
    /**
     * Created lazily on the first request to show it and reused after that.
     */
    private ProgressDialog mpDialog;
    /**
     * Records parsed from the latest reply; socketReceiveData replaces the list on each call, and
     * message 11 reads it on the handler thread.
     */
    private List<crewSRZPO> copolist;

    @Override
    protected void onDestroy() {
        // onStop has usually stopped this client already, so this call may be the second stop on
        // the same instance.
        if (scn != null) {
            scn.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        if (scn != null) {
            scn.stop();
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        // A new client is built on every start, so coming back after onStop opens a fresh
        // connection; its run loop goes on its own thread so the UI thread never blocks on the
        // socket.
        scn = new SocketClientNew(this);
        new Thread(scn).start();
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tag must be set before initControl, which hides the bottom menu for tags found in
        // "D,L".
        activityTag = "L";
        // Adds this activity to actList, a list kept by BaseActivity.
        actList.add(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crewdetail);

        initControl();

        Idcard = getIntent().getStringExtra("Idcard");
        // The spinner stays up until a handler message (0, 11 with no rows, 100, 101, 102 or 998)
        // cancels it.
        setProgressDialogVisibility(true);
        // Waits SendThreadSleep before querying so the socket thread started in onStart has time
        // to connect; the query itself then runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(SendThreadSleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                initDate();
            }
        }).start();
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Removes every item each time the menu is prepared, so this screen shows no options menu.
        menu.clear();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds and sends the lookup. It is synchronized on the activity, as is socketReceiveData, so
     * a send and a reply handled at the same moment do not touch sendObjList together. For the
     * category, grade and post columns, the query returns the gy_UserPickList item name when one
     * exists and the raw code otherwise. The issuing department is swapped for its name from
     * tblDepartMent. Rows come back newest issue time (qfsj) first.
     */
    private synchronized void initDate() {
        if (Idcard != null && !"".equals(Idcard)) {
            String sql = " select xm,sfzhm as sfz,zshm,zsysh,cyzch,fwbhm as fwb," +
                    "\n\tcase when (select itemname from gy_UserPickList where picklistid='c_srzslb' and itemcode=zslb) is null " +
                    "\n\t\tthen zslb else (select itemname from gy_UserPickList where picklistid='c_srzslb' and itemcode=zslb) end " +
                    "\n\tas zslb," +
                    "\n\tcase when (select itemname from gy_UserPickList where picklistid='c_srzsdj' and itemcode=zsdj) is null " +
                    "\n\t\tthen zsdj else (select itemname from gy_UserPickList where picklistid='c_srzsdj' and itemcode=zsdj) end " +
                    "\n\tas zsdj," +
                    "\n\tcase when (select itemname from gy_UserPickList where picklistid='c_cyzw' and itemcode=zszw) is null " +
                    "\n\t\tthen zszw else (select itemname from gy_UserPickList where picklistid='c_cyzw' and itemcode=zszw) end " + //zszw 持有证书职务
                    "\n\tas zszw," +
                    "\n\t(select name from tblDepartMent where deptno=qfjg) as qfjg," +
                    "\n\tqfsj,gyxm,gxbz,mrut,xxly,zwxy,zwxyyw," +
                    "\n\tcfwz,jzrq,ifsyga,jszsbz,jszsysh,needzxyy,zwxyyw_a,zdshbz,zdshjg " +
                    "\nfrom btjcb_srz " +
                    "\nwhere sfzhm = '" + Idcard.replace("'", "''") + "' " + // 转义单引号,防止SQL注入
                    "\norder by qfsj desc";
            // With no connection nothing is sent: 998 cancels the spinner and 999 then opens the
            // not-connected dialog, in that order.
            if (!scn.isConnected) {// 未连接网络
                notConnectHandler.sendEmptyMessage(998);
                notConnectHandler.sendEmptyMessage(999);
            } else {
                try {
                    // The column list must name the same aliases the SQL produces (sfz, fwb and so
                    // on), in the same order, because XMLToObject looks for tags with these names
                    // in each reply record.
                    String uuid = scn.send_10H(1, "xm,sfz,zshm,zsysh,cyzch,fwb,zslb,zsdj,zszw,qfjg,qfsj,gyxm,gxbz,mrut,xxly,zwxy,zwxyyw,cfwz,jzrq," +
                            "ifsyga,jszsbz,jszsysh,needzxyy,zwxyyw_a,zdshbz,zdshjg", sql);
                    // Stores the uuid so socketReceiveData can tell this query's reply apart from
                    // others.
                    sendObjList.add(new sendObj(-1, uuid, null, 0, 0));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Showing reuses the one dialog and skips show() when it is already visible; hiding cancels it
     * only when it exists and is showing. Any exception is caught and dropped, so callers never
     * see one.
     */
    private void setProgressDialogVisibility(boolean isVisible) {
        try {
            if (isVisible) {
                if (mpDialog == null) {
                    mpDialog = new ProgressDialog(this);
                    mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mpDialog.setTitle("提示");
                    mpDialog.setMessage("正在加载数据。。。");
                    mpDialog.setIndeterminate(false);
                    mpDialog.setCancelable(true);
                }
                if (!mpDialog.isShowing()) {
                    mpDialog.show();
                }
            } else {
                if (mpDialog != null && mpDialog.isShowing()) {
                    mpDialog.cancel();

                }
            }
        } catch (Exception e) {
        }
    }

    //Add Control
    private void initControl() {
        // 底部按钮
        layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
        // The check is a substring test on the text "D,L", so a tag of "D", "L" or "," hides the
        // menu; this activity sets "L", so the menu is hidden here.
        if (layout_bottommenu != null) {
            if ("D,L".contains(activityTag)) {
                layout_bottommenu.setVisibility(View.GONE);
            }
        }

        // 主页图标
        layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
        layoutHome.setVisibility(View.VISIBLE);
        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgHome.setVisibility(View.VISIBLE);
        // 标题
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The title is looked up from the fully qualified class name through
        // BaseActivity.getActivityTitle.
        tvTitle.setText(getActivityTitle(this.getClass().getName()));
        layoutHome.setOnClickListener(homeOnClickListener);

        // 退出按钮
        layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        // 继承基类Back键
        layoutBack.setOnClickListener(backOnClickListener);

        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        // Starts from an empty content area; noData and loadData only ever add views to it.
        contentLayout.removeAllViews();
    }

    // 没有查询到数据时调用
    private void noData() {
        // Adds a 700-pixel-tall block with a centered "no data" message. It does not clear
        // contentLayout first, so each call adds one more block below anything already shown.
        int fontSize = 18;
        int fontColor = Color.BLACK;
        LinearLayout layout = new LinearLayout(this.getApplicationContext());
        LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 700);
        layout.setLayoutParams(sp_params);
        layout.setPadding(5, 5, 5, 5);


        LinearLayout layout1 = new LinearLayout(this.getApplicationContext());
        LinearLayout.LayoutParams sp_params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout1.setLayoutParams(sp_params1);
        layout1.setPadding(5, 5, 5, 5);
        layout1.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(layout1);

        TextView tv = new TextView(this.getApplicationContext());
        LinearLayout.LayoutParams sp_params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(sp_params2);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setText("暂无相关数据!");
        tv.setTextSize(fontSize);
        tv.setTextColor(fontColor);
        layout1.addView(tv);

        // Appended under any views already in the content area.
        contentLayout.addView(layout);
    }

    // 填充查询结果
    private void loadData() {
        // Every label gets a fixed width of 150 pixels, so the value column starts at the same x
        // position on every row.
        int cloWidth = 150;
        int fontSize = 18;
        int fontColor = Color.BLACK;

        // Each record becomes one vertical block of nine label and value rows: number, print
        // number, category, grade, post, issue date, issuing officer, issuing authority and
        // limits. A 1-pixel separator follows each block. Records keep the order from the query,
        // newest first.
        for (int i = 0; i < copolist.size(); i++) {

            crewSRZPO po = copolist.get(i);
            LinearLayout layout = new LinearLayout(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(sp_params);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(5, 5, 5, 5);


            LinearLayout layout1 = new LinearLayout(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params1 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout1.setLayoutParams(sp_params1);
            layout1.setPadding(5, 5, 5, 5);
            layout1.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(layout1);


            TextView tv = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params2 = new LinearLayout.LayoutParams(cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(sp_params2);
            tv.setText("证书号码:");
            tv.setTextSize(fontSize);
            tv.setTextColor(fontColor);
            layout1.addView(tv);

            TextView tv1 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv1.setLayoutParams(sp_params3);
            // The value views have a width of WRAP_CONTENT, so long values extend to the right
            // rather than wrapping inside the label column.
            tv1.setText(po.getZshm());
            tv1.setTextSize(fontSize);
            tv1.setTextColor(fontColor);
            layout1.addView(tv1);

            LinearLayout layout11 = new LinearLayout(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params4 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout11.setLayoutParams(sp_params4);
            layout11.setPadding(5, 5, 5, 5);
            layout11.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(layout11);

            TextView tv2 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params5 = new LinearLayout.LayoutParams(cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv2.setLayoutParams(sp_params5);
            tv2.setText("证书印刷号:");
            tv2.setTextSize(fontSize);
            tv2.setTextColor(fontColor);
            layout11.addView(tv2);

            TextView tv3 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv3.setLayoutParams(sp_params6);
            tv3.setText(po.getZsysh());
            tv3.setTextSize(fontSize);
            tv3.setTextColor(fontColor);
            layout11.addView(tv3);

            LinearLayout layout12 = new LinearLayout(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params7 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout12.setLayoutParams(sp_params7);
            layout12.setPadding(5, 5, 5, 5);
            layout12.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(layout12);

            TextView tv4 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params8 = new LinearLayout.LayoutParams(cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv4.setLayoutParams(sp_params8);
            tv4.setText("类别:");
            tv4.setTextSize(fontSize);
            tv4.setTextColor(fontColor);
            layout12.addView(tv4);

            TextView tv5 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv5.setLayoutParams(sp_params9);
            // Shows the picklist item name when the query found one for the code; otherwise it
            // shows the raw code.
            tv5.setText(po.getZslb());
            tv5.setTextSize(fontSize);
            tv5.setTextColor(fontColor);
            layout12.addView(tv5);

            LinearLayout layout13 = new LinearLayout(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params10 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout13.setLayoutParams(sp_params10);
            layout13.setPadding(5, 5, 5, 5);
            layout13.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(layout13);

            TextView tv6 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params11 = new LinearLayout.LayoutParams(cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv6.setLayoutParams(sp_params11);
            tv6.setText("等级:");
            tv6.setTextSize(fontSize);
            tv6.setTextColor(fontColor);
            layout13.addView(tv6);

            TextView tv7 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv7.setLayoutParams(sp_params12);
            tv7.setText(po.getZsdj());
            tv7.setTextSize(fontSize);
            tv7.setTextColor(fontColor);
            layout13.addView(tv7);

            LinearLayout layout14 = new LinearLayout(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params13 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout14.setLayoutParams(sp_params13);
            layout14.setPadding(5, 5, 5, 5);
            layout14.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(layout14);

            TextView tv8 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params14 = new LinearLayout.LayoutParams(cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv8.setLayoutParams(sp_params14);
            tv8.setText("职务:");
            tv8.setTextSize(fontSize);
            tv8.setTextColor(fontColor);
            layout14.addView(tv8);

            TextView tv9 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params15 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv9.setLayoutParams(sp_params15);
            tv9.setText(po.getZszw());
            tv9.setTextSize(fontSize);
            tv9.setTextColor(fontColor);
            layout14.addView(tv9);

            LinearLayout layout15 = new LinearLayout(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params16 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout15.setLayoutParams(sp_params16);
            layout15.setPadding(5, 5, 5, 5);
            layout15.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(layout15);

            TextView tv10 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params17 = new LinearLayout.LayoutParams(cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv10.setLayoutParams(sp_params17);
            tv10.setText("签发日期:");
            tv10.setTextSize(fontSize);
            tv10.setTextColor(fontColor);
            layout15.addView(tv10);

            TextView tv11 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params18 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv11.setLayoutParams(sp_params18);
            tv11.setText(po.getQfsj());
            tv11.setTextSize(fontSize);
            tv11.setTextColor(fontColor);
            layout15.addView(tv11);

            LinearLayout layout16 = new LinearLayout(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params19 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout16.setLayoutParams(sp_params19);
            layout16.setPadding(5, 5, 5, 5);
            layout16.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(layout16);

            TextView tv12 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params20 = new LinearLayout.LayoutParams(cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv12.setLayoutParams(sp_params20);
            tv12.setText("签发官员:");
            tv12.setTextSize(fontSize);
            tv12.setTextColor(fontColor);
            layout16.addView(tv12);

            TextView tv13 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params21 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv13.setLayoutParams(sp_params21);
            tv13.setText(po.getGyxm());
            tv13.setTextSize(fontSize);
            tv13.setTextColor(fontColor);
            layout16.addView(tv13);

            LinearLayout layout17 = new LinearLayout(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params22 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout17.setLayoutParams(sp_params22);
            layout17.setPadding(5, 5, 5, 5);
            layout17.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(layout17);

            TextView tv14 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params23 = new LinearLayout.LayoutParams(cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv14.setLayoutParams(sp_params23);
            tv14.setText("签发机关:");
            tv14.setTextSize(fontSize);
            tv14.setTextColor(fontColor);
            layout17.addView(tv14);

            TextView tv15 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params24 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv15.setLayoutParams(sp_params24);
            // Holds the department name from tblDepartMent, not the department code.
            tv15.setText(po.getQfjg());
            tv15.setTextSize(fontSize);
            tv15.setTextColor(fontColor);
            layout17.addView(tv15);

            LinearLayout layout18 = new LinearLayout(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params25 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout18.setLayoutParams(sp_params25);
            layout18.setPadding(5, 5, 5, 5);
            layout18.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(layout18);

            TextView tv16 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params26 = new LinearLayout.LayoutParams(cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv16.setLayoutParams(sp_params26);
            tv16.setText("适用限制:");
            tv16.setTextSize(fontSize);
            tv16.setTextColor(fontColor);
            layout18.addView(tv16);

            TextView tv17 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params27 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv17.setLayoutParams(sp_params27);
            // Only zwxy is shown as the limits text; the other limit fields parsed into the record
            // (zwxyyw, zwxyyw_a) are not shown.
            tv17.setText(po.getZwxy());
            tv17.setTextSize(fontSize);
            tv17.setTextColor(fontColor);
            layout18.addView(tv17);

            LinearLayout layout19 = new LinearLayout(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params28 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout19.setLayoutParams(sp_params28);
            layout19.setPadding(5, 5, 5, 5);
            layout19.setOrientation(LinearLayout.HORIZONTAL);
            layout.addView(layout19);

            TextView tv18 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params29 = new LinearLayout.LayoutParams(cloWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv18.setLayoutParams(sp_params29);
            tv18.setText("截止日期:");
            tv18.setTextSize(fontSize);
            tv18.setTextColor(fontColor);
            layout19.addView(tv18);

            TextView tv19 = new TextView(this.getApplicationContext());
            LinearLayout.LayoutParams sp_params30 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tv19.setLayoutParams(sp_params30);
            // Keeps the text before the first space, so a value "d t" shows as "d"; a value with
            // no space is shown whole.
            tv19.setText(po.getJzrq().split(" ")[0]);
            tv19.setTextSize(fontSize);
            tv19.setTextColor(fontColor);
            layout19.addView(tv19);

            // The record block is added before its separator, so the separator sits below each
            // record, including the last one.
            contentLayout.addView(layout);

            //分割符
            LinearLayout layout2 = new LinearLayout(this.getApplicationContext());
            // A full-width view 1 pixel high with a gray background acts as a divider line.
            LinearLayout.LayoutParams sp_params31 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            layout2.setLayoutParams(sp_params31);
            layout2.setBackgroundColor(Color.GRAY);
            contentLayout.addView(layout2);
        }
    }

    /**
     * A Handler built with no Looper uses the Looper of the thread that constructs the activity,
     * so every case below runs on the UI thread even when socket threads post the codes. Codes
     * used here: 0 no server, 11 results ready, 100 and 101 connection state, 102 service error,
     * 997 connecting, 998 cancel spinner, 999 not-connected dialog.
     */
    Handler notConnectHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// 没有发现服务器
                    noData();
                    setProgressDialogVisibility(false);
                    break;
                case 11:// 返回查询结果
                    // Message 11 is sent only after copolist has been assigned from a matching
                    // reply. Filling the views does not cancel the spinner here; the 998 that
                    // socketReceiveData posts after 11 cancels it, and the handler runs the two
                    // messages in the order they were sent.
                    if (copolist.size() > 0)
                        loadData();//填充数据
                    else {
                        noData();
                        setProgressDialogVisibility(false);
                    }
                    break;
                case 100:// 网络连接正常
                    setProgressDialogVisibility(false);
                    break;
                case 101: // 网络连接异常
                    setProgressDialogVisibility(false);
                    break;
                case 102: // 服务连接异常
                    // A service error shows the "no data" block as well as cancelling the spinner,
                    // so the screen is not left empty.
                    noData();
                    setProgressDialogVisibility(false);
                    break;
                case 997://开始连接网络
                    // Re-shows the spinner, reusing the dialog created earlier.
                    setProgressDialogVisibility(true);
                    break;
                case 998:// 网络异常(解析引起异常)
                    setProgressDialogVisibility(false);
                    break;
                case 999:
                    // Both flags are passed as false to BaseActivity's notConnectDialog.
                    notConnectDialog(CrewSRZ.this, false, false);//网络连接异常管理提示
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void socketError(int status) {
        // The socket's status code is passed on as the message code, so the status values must
        // match the cases in notConnectHandler.
        notConnectHandler.sendEmptyMessage(status);
    }

    @Override
    public void socketReceiveData(int stauts, int groupid, String cameraid) {
        // Forwards the status to the handler first, then lets BaseActivity do its own handling of
        // the same event.
        notConnectHandler.sendEmptyMessage(stauts);
        super.socketReceiveData(stauts, groupid, cameraid);
    }

    @Override
    public synchronized void socketReceiveData(String uuid, String tname, int count, String contents) {
        copolist = new ArrayList<crewSRZPO>();
        for (int p = 0; p < sendObjList.size(); p++) {
            // The loop bound already limits p, so this condition holds on every pass.
            if (p < sendObjList.size()) {
                sendObj sendObjItem = sendObjList.get(p);
                if (sendObjItem.getUuid().contains(uuid)) {// 判断是否本次返回的值
                    copolist = XMLToObject(contents);
                    notConnectHandler.sendEmptyMessage(11);
                    sendObjItem.setIsfinish(1);//已返回成功
                    // Writes the entry back at the same index after setting its flag.
                    sendObjList.set(p, sendObjItem);
                }
            }

        }
        // 全部完成时清空
        int cc = 0;
        // Counts finished entries. When the count equals the list size, every query sent has had
        // its reply, and the list is emptied. Example: with two queries sent and one answered, the
        // log shows "1/2" and the list is kept.
        for (sendObj obj : sendObjList) {
            if (obj.getIsfinish() > 0) {
                cc++;
            }
        }
        GlobalUtil.Log(null, "返回结果:" + cc + "/" + sendObjList.size());
        if (cc == sendObjList.size()) {
            sendObjList.clear();
        }

        // Posted after every reply, matched or not, so the spinner is cancelled whenever any
        // result arrives.
        notConnectHandler.sendEmptyMessage(998);
    }

    /**
     * Parses the reply into one crewSRZPO per RECORD element, in the order the elements appear.
     * Empty contents give an empty list.
     */
    private List<crewSRZPO> XMLToObject(String contents) {
        List<crewSRZPO> list = new ArrayList<crewSRZPO>();
        if (contents.length() > 0) {
            // Whether the matched text includes the tags themselves depends on the pattern
            // GlobalUtil.GetMidValue builds; group(0) is the whole match.
            Matcher m = GlobalUtil.GetMidValue("<RECORD>", "</RECORD>", contents);
            while (m.find()) {
                crewSRZPO po = new crewSRZPO();
                MatchResult mr = m.toMatchResult();
                String value = mr.group(0);

                // Within one record, only the first occurrence of each tag is read. A tag that is
                // missing leaves that field unset on the record, and no error is raised.
                Matcher xm = GlobalUtil.GetMidValue("<xm>", "</xm>", value);
                if (xm.find()) {
                    po.setXm(xm.toMatchResult().group(0));
                }
                Matcher sfz = GlobalUtil.GetMidValue("<sfz>", "</sfz>", value);
                if (sfz.find()) {
                    po.setSfz(sfz.toMatchResult().group(0));
                }
                Matcher zshm = GlobalUtil.GetMidValue("<zshm>", "</zshm>", value);
                if (zshm.find()) {
                    po.setZshm(zshm.toMatchResult().group(0));
                }
                Matcher zsysh = GlobalUtil.GetMidValue("<zsysh>", "</zsysh>", value);
                if (zsysh.find()) {
                    po.setZsysh(zsysh.toMatchResult().group(0));
                }
                Matcher cyzch = GlobalUtil.GetMidValue("<cyzch>", "</cyzch>", value);
                if (cyzch.find()) {
                    po.setCyzch(cyzch.toMatchResult().group(0));
                }
                Matcher fwb = GlobalUtil.GetMidValue("<fwb>", "</fwb>", value);
                if (fwb.find()) {
                    po.setFwb(fwb.toMatchResult().group(0));
                }
                Matcher zslb = GlobalUtil.GetMidValue("<zslb>", "</zslb>", value);
                if (zslb.find()) {
                    po.setZslb(zslb.toMatchResult().group(0));
                }
                Matcher zsdj = GlobalUtil.GetMidValue("<zsdj>", "</zsdj>", value);
                if (zsdj.find()) {
                    po.setZsdj(zsdj.toMatchResult().group(0));
                }
                Matcher zszw = GlobalUtil.GetMidValue("<zszw>", "</zszw>", value);
                if (zszw.find()) {
                    po.setZszw(zszw.toMatchResult().group(0));
                }
                Matcher qfjg = GlobalUtil.GetMidValue("<qfjg>", "</qfjg>", value);
                if (qfjg.find()) {
                    po.setQfjg(qfjg.toMatchResult().group(0));
                }
                Matcher qfsj = GlobalUtil.GetMidValue("<qfsj>", "</qfsj>", value);
                if (qfsj.find()) {
                    po.setQfsj(qfsj.toMatchResult().group(0));
                }
                Matcher gyxm = GlobalUtil.GetMidValue("<gyxm>", "</gyxm>", value);
                if (gyxm.find()) {
                    po.setGyxm(gyxm.toMatchResult().group(0));
                }
                Matcher gxbz = GlobalUtil.GetMidValue("<gxbz>", "</gxbz>", value);
                if (gxbz.find()) {
                    po.setGxbz(gxbz.toMatchResult().group(0));
                }
                Matcher mrut = GlobalUtil.GetMidValue("<mrut>", "</mrut>", value);
                if (mrut.find()) {
                    po.setMrut(mrut.toMatchResult().group(0));
                }
                Matcher xxly = GlobalUtil.GetMidValue("<xxly>", "</xxly>", value);
                if (xxly.find()) {
                    po.setXxly(xxly.toMatchResult().group(0));
                }
                Matcher zwxy = GlobalUtil.GetMidValue("<zwxy>", "</zwxy>", value);
                if (zwxy.find()) {
                    po.setZwxy(zwxy.toMatchResult().group(0));
                }
                Matcher zwxyyw = GlobalUtil.GetMidValue("<zwxyyw>", "</zwxyyw>", value);
                if (zwxyyw.find()) {
                    po.setZwxyyw(zwxyyw.toMatchResult().group(0));
                }
                Matcher cfwz = GlobalUtil.GetMidValue("<cfwz>", "</cfwz>", value);
                if (cfwz.find()) {
                    po.setCfwz(cfwz.toMatchResult().group(0));
                }
                Matcher jzrq = GlobalUtil.GetMidValue("<jzrq>", "</jzrq>", value);
                if (jzrq.find()) {
                    // loadData cuts this value at the first space, so any text the reply sends
                    // after a space is not shown.
                    po.setJzrq(jzrq.toMatchResult().group(0));
                }
                Matcher ifsyga = GlobalUtil.GetMidValue("<ifsyga>", "</ifsyga>", value);
                if (ifsyga.find()) {
                    po.setIfsyga(ifsyga.toMatchResult().group(0));
                }
                Matcher jszsbz = GlobalUtil.GetMidValue("<jszsbz>", "</jszsbz>", value);
                if (jszsbz.find()) {
                    po.setJszsbz(jszsbz.toMatchResult().group(0));
                }
                Matcher jszsysh = GlobalUtil.GetMidValue("<jszsysh>", "</jszsysh>", value);
                if (jszsysh.find()) {
                    po.setJszsysh(jszsysh.toMatchResult().group(0));
                }
                Matcher needzxyy = GlobalUtil.GetMidValue("<needzxyy>", "</needzxyy>", value);
                if (needzxyy.find()) {
                    po.setNeedzxyy(needzxyy.toMatchResult().group(0));
                }
                Matcher zwxyyw_a = GlobalUtil.GetMidValue("<zwxyyw_a>", "</zwxyyw_a>", value);
                if (zwxyyw_a.find()) {
                    po.setZwxyyw_a(zwxyyw_a.toMatchResult().group(0));
                }
                Matcher zdshbz = GlobalUtil.GetMidValue("<zdshbz>", "</zdshbz>", value);
                if (zdshbz.find()) {
                    po.setZdshbz(zdshbz.toMatchResult().group(0));
                }
                Matcher zdshjg = GlobalUtil.GetMidValue("<zdshjg>", "</zdshjg>", value);
                if (zdshjg.find()) {
                    po.setZdshjg(zdshjg.toMatchResult().group(0));
                }
                // The record is added even if none of its tags were found, so each RECORD element
                // produces exactly one list entry.
                list.add(po);
            }
            return list;
        }
        return list;
    }
}
