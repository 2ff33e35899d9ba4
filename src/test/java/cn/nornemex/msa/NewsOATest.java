/*
 * Checks the news and OA screens against data served by MsaServer. Helpers open the 新闻动态 category
 * list, a single category, or the OA list. Each test then waits with runUntil until background
 * loads fill a ListView. It taps rows or buttons and builds the next activity from the Intent the
 * previous one started, so the new screen receives the same extras. List contents are read by
 * rendering each adapter row anew and taking the text of one view id. oaList sets the static
 * BaseActivity.global_username before the OA list is built, and that value stays set for later
 * tests.
 */
package cn.nornemex.msa;

import static cn.nornemex.msa.Phone.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.nornemex.msa.util.BaseActivity;
import msaserver.MsaServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * News and OA: NewsUtil's lists and pages from the back-end stand-in's web side.
 */
@RunWith(AppTestRunner.class)
public class NewsOATest {

    /**
     * One server start serves every test in the class.
     */
    @BeforeClass
    public static void server() throws Exception {
        MsaServer.start();
    }

    @Test
    public void aNewsCategoryListsItsItemsAndPages() {
        // Opens the category at row 1 of the 新闻动态 list.
        CommNewsActivity news = category(1); // 基层动态, 25 items
        ListView lv = (ListView) news.findViewById(R.id.commListView);
        // The first page holds 20 of the 25 items; loadMore then appends the remaining 5, so the
        // count reaches 25 and the last title is 第25期.
        runUntil(() -> titles(lv).size() == 20);
        assertEquals("基层动态第1期", titles(lv).get(0));
        // Row 1's organisation field must carry the issuing department's name.
        assertEquals("重庆海事局", org(lv, 1)); // 基层动态 shows the issuing department
        news.findViewById(R.id.loadMoreButton).performClick();
        runUntil(() -> titles(lv).size() == 25);
        assertEquals("基层动态第25期", titles(lv).get(24));
    }

    @Test
    public void pictureNewsShowsTheFocusPageAndItsItems() {
        NewsClassActivity classes = newsClasses();
        ListView rows = (ListView) classes.findViewById(R.id.commListView);
        // performItemClick needs a row view, so one is rendered for position 0.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0); // 图片新闻
        PictureNewsActivity news = Robolectric.buildActivity(PictureNewsActivity.class,
                shadowOf(classes).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) news.findViewById(R.id.picture_listview);
        // Waits until both picture items are rendered before reading their titles.
        runUntil(() -> texts(lv, R.id.tvpicturetitle).size() == 2);
        assertEquals("[巡航船艇编队演练, 海事执法人员登轮检查]", texts(lv, R.id.tvpicturetitle).toString());
        WebView focus = (WebView) news.findViewById(R.id.webViewPicture);
        assertTrue(shadowOf(focus).getLastLoadedUrl().startsWith(BaseActivity.newsHost + "imgFocus.aspx?w="));
    }

    @Test
    public void openingAnItemShowsItsContent() {
        CommNewsActivity news = category(2); // 机关动态
        ListView lv = (ListView) news.findViewById(R.id.commListView);
        runUntil(() -> titles(lv).size() == 2);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        NewsBrowerActivity page = Robolectric.buildActivity(NewsBrowerActivity.class,
                shadowOf(news).getNextStartedActivity()).setup().get();
        // Runs the tasks posted to the main looper so the page has loaded its URL before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView web = (WebView) page.findViewById(R.id.newsWebView);
        // The first row of 机关动态 opens the content page for id 101, and the title bar shows the
        // category name.
        assertEquals(BaseActivity.newsHost + "NewsContent.aspx?id=101", shadowOf(web).getLastLoadedUrl());
        assertEquals("机关动态", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void anAttachmentLinkDownloadsAndOpensTheFile() throws Exception {
        // Builds the content page's Intent by hand with the newstype, url and webcontent extras,
        // skipping the list.
        Intent it = new Intent().putExtra("newstype", "机关动态").putExtra("url", "")
                .putExtra("webcontent", BaseActivity.newsHost + "NewsContent.aspx?id=101");
        NewsBrowerActivity page = Robolectric.buildActivity(NewsBrowerActivity.class, it).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WebView web = (WebView) page.findViewById(R.id.newsWebView);
        // Calls the page's WebViewClient as if the user tapped an attachment link; the page is
        // expected to download it and start a viewer.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, BaseActivity.newsHost + "attach/notice101.txt");
        // peek leaves the Intent queued, so getNextStartedActivity below still returns it.
        runUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The ACTION_VIEW data path is where the file was saved; decoding its bytes as GB2312 and
        // comparing the whole text checks that the download kept them intact.
        File saved = new File(view.getData().getPath());
        assertEquals("会议通知：七月一日上午九时，局机关三楼会议室。",
                new String(Files.readAllBytes(saved.toPath()), Charset.forName("GB2312")));
    }

    @Test
    public void aCategoryWithNoItemsShowsTheNoDataText() {
        CommNewsActivity news = category(6); // 领导讲话
        // The no-data text is found by searching every text in the list's view tree, not rows by
        // id, because it need not sit in a news-title field.
        runUntil(() -> allText(news.findViewById(R.id.commListView)).contains("没有搜索到相关数据!"));
    }

    @Test
    public void theWaitingListShowsItsRowsAndAChart() {
        OAListActivity oa = oaList();
        ListView lv = (ListView) oa.findViewById(R.id.commListView);
        // The waiting tab lists three documents, sorted as the assertion shows.
        runUntil(() -> oaTitles(lv).size() == 3);
        assertEquals("[万海收〔2024〕3号（收文）, 渝海发〔2024〕8号（发文）, 渝海收〔2024〕15号（收文）]", oaTitles(lv).toString());
        // The chart button of row 1, 渝海发〔2024〕8号, opens that document's flow chart.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.oachart).performClick();
        OAFlowChartActivity chart = Robolectric.buildActivity(OAFlowChartActivity.class,
                shadowOf(oa).getNextStartedActivity()).setup().get();
        WebView web = (WebView) chart.findViewById(R.id.act_def_name);
        // The chart arrives through loadDataWithBaseURL; each expected table row reads step,
        // status, person.
        runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<td>核稿</td><td>已办</td><td>冯雪</td>"));
        assertTrue(html, html.contains("<td>签发</td><td>办理中</td><td>张三</td>"));
    }

    @Test
    public void theHandledTabListsAndFiltersByNumber() {
        OAListActivity oa = oaList();
        ListView lv = (ListView) oa.findViewById(R.id.commListView);
        runUntil(() -> oaTitles(lv).size() == 3);
        // Switching to the handled tab replaces the three rows with its two.
        oa.findViewById(R.id.btnOAAready).performClick();
        runUntil(() -> oaTitles(lv).size() == 2);
        assertEquals("[渝海收〔2024〕12号（收文）, 渝海发〔2024〕5号（发文）]", oaTitles(lv).toString());
        ((android.widget.EditText) oa.findViewById(R.id.etOAtitleSearch)).setText("5号");
        // The filter keeps only 渝海发〔2024〕5号; 渝海收〔2024〕12号 does not contain "5号".
        oa.findViewById(R.id.btnOatitleSearch).performClick();
        runUntil(() -> oaTitles(lv).size() == 1);
        assertEquals("[渝海发〔2024〕5号（发文）]", oaTitles(lv).toString());
    }

    @Test
    public void aDocumentGetsItsNextStepPeopleBack() {
        OAListActivity oa = oaList();
        ListView lv = (ListView) oa.findViewById(R.id.commListView);
        runUntil(() -> oaTitles(lv).size() == 3);
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 0); // 渝海收〔2024〕15号 at 拟办
        OAOfficeActivity office = Robolectric.buildActivity(OAOfficeActivity.class,
                shadowOf(oa).getNextStartedActivity()).setup().get();
        office.findViewById(R.id.btnOaUserSelect).performClick();
        // The request Intent is kept because receiveResult must be given the same Intent below.
        Intent select = shadowOf(office).getNextStartedActivityForResult().intent;
        OAUserSelectActivity users = Robolectric.buildActivity(OAUserSelectActivity.class, select).setup().get();
        ListView people = (ListView) users.findViewById(R.id.lvadgroupselect);
        // The adapter stays null until the people load, so the check guards against null before
        // counting the two names.
        runUntil(() -> people.getAdapter() != null && people.getAdapter().getCount() == 2); // 批示: 赵敏, 孙磊
        // Ticks the checkbox in row 1, the second person.
        people.getAdapter().getView(1, null, people).findViewById(R.id.cbaddressgroup).performClick();
        users.findViewById(R.id.btnoasave).performClick();
        // The two activities are built separately, so the test hands the picker's result code and
        // Intent back to the office screen by hand.
        shadowOf(office).receiveResult(select, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        // After the result is delivered, the next-user field must show exactly "[805]".
        assertEquals("[805]", ((TextView) office.findViewById(R.id.tvOaNextUser)).getText().toString());
    }

    // ---- helpers ----

    /** 新闻动态 as the menu opens it. */
    private static NewsClassActivity newsClasses() {
        NewsClassActivity classes = Robolectric.buildActivity(NewsClassActivity.class,
                new Intent().putExtra("newstype", "新闻动态")).setup().get();
        ListView lv = (ListView) classes.findViewById(R.id.commListView);
        // Waits for all 7 category rows before callers tap one.
        runUntil(() -> lv.getAdapter().getCount() == 7);
        return classes;
    }

    /** A category row of 新闻动态, opened. */
    private static CommNewsActivity category(int position) {
        NewsClassActivity classes = newsClasses();
        ListView lv = (ListView) classes.findViewById(R.id.commListView);
        // The row view and the position both come from the same index, so the tapped row matches
        // the Intent the screen starts.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
        return Robolectric.buildActivity(CommNewsActivity.class, shadowOf(classes).getNextStartedActivity()).setup().get();
    }

    /** OA工作流 after logging in as 张三. */
    private static OAListActivity oaList() {
        // Static, so it stays set for later tests in the class.
        BaseActivity.global_username = "zhangsan";
        return Robolectric.buildActivity(OAListActivity.class).setup().get();
    }

    private static List<String> titles(ListView lv) {
        return texts(lv, R.id.newstitle);
    }

    private static List<String> oaTitles(ListView lv) {
        return texts(lv, R.id.oastitle);
    }

    private static String org(ListView lv, int position) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.newsorg)).getText().toString();
    }

    /**
     * Renders each row anew with getView and no recycled view, and skips rows lacking the given
     * id. The result holds only rows that have that field, in adapter order.
     */
    static List<String> texts(ListView lv, int id) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView t = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(id);
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    /** Every text shown in a view tree. */
    private static String allText(android.view.View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) {
            b.append(((TextView) v).getText());
        }
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                b.append(allText(lv.getAdapter().getView(i, null, lv)));
            }
        } else if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                b.append(allText(g.getChildAt(i)));
            }
        }
        return b.toString();
    }
}
