/*
 * Drives the address book screens with Robolectric against MsaServer, which is started once for
 * the class. The department and search lists load later, so runUntil waits on the rows shown.
 * Group tests either create groups through the header row's dialog or insert rows through
 * DBHelper, then restart the activity so it reloads before its rows are read. The helpers render
 * rows straight from each adapter, so no layout pass is needed.
 */
package cn.nornemex.msa;

import static cn.nornemex.msa.Phone.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.nornemex.msa.db.DBHelper;
import msaserver.MsaServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Address book: the department tree from the asset, people of a department and the
 * search from the back-end stand-in, groups kept in local SQLite.
 */
@RunWith(AppTestRunner.class)
public class AddressBookTest {

    @BeforeClass
    public static void server() throws Exception {
        MsaServer.start();
    }

    @Test
    public void treeShowsTheDepartments() {
        // setup takes the activity through create, start and resume, so the tree adapter is
        // already filled.
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        ExpandableListAdapter tree = ((ExpandableListView) book.findViewById(R.id.addressExpandableList))
                .getExpandableListAdapter();
        // Each child of group 0 is a nested ExpandableListView for one second-level department,
        // and its group view carries the name.
        assertEquals("示例海事局", tree.getGroup(0));
        List<String> second = new ArrayList<String>();
        for (int i = 0; i < tree.getChildrenCount(0); i++) {
            second.add(text(secondLevel(tree, i).getExpandableListAdapter().getGroupView(0, true, null, null)));
        }
        assertEquals("[重庆海事局, 万州海事局, 局机关]", second.toString());
        // The children of the first second-level department are its third-level rows, in the order
        // shown.
        ExpandableListAdapter chongqing = secondLevel(tree, 0).getExpandableListAdapter();
        assertEquals("执法支队", text(chongqing.getChildView(0, 0, false, null, null)));
        assertEquals("办公室", text(chongqing.getChildView(0, 1, false, null, null)));
    }

    @Test
    public void theStarOnADepartmentRowCollectsRatherThanUncollects() {
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        ExpandableListAdapter tree = ((ExpandableListView) book.findViewById(R.id.addressExpandableList))
                .getExpandableListAdapter();
        // Clicks the star on the first third-level row of the first second-level department.
        secondLevel(tree, 0).getExpandableListAdapter().getChildView(0, 0, false, null, null)
                .findViewById(R.id.imgmycollect).performClick();
        // collecting, not the "取消收藏" dialog of a saved contact's star
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // runUntil keeps going until the collect result shows as the success toast.
        runUntil(() -> "通讯录收藏成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDepartmentListsItsPeople() {
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        ExpandableListAdapter tree = ((ExpandableListView) book.findViewById(R.id.addressExpandableList))
                .getExpandableListAdapter();
        // 重庆海事局 > 执法支队: the row opens the people of department 120101
        secondLevel(tree, 0).getExpandableListAdapter().getChildView(0, 0, false, null, null).performClick();
        // The row click starts the people list, and the intent taken from the shadow is used to
        // build that activity.
        Intent opened = shadowOf(book).getNextStartedActivity();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, opened).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lvaddress);
        // The adapter count includes a footer row, so a count above one means people have loaded.
        runUntil(() -> lv.getAdapter().getCount() > 1);
        assertEquals("[王强, 刘洋, 陈静]", names(lv).toString());
        // The second person's call icon dials their mobile number, and the message icon opens an
        // SMS to the same number.
        row(lv, 1).findViewById(R.id.img_call).performClick();
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13807000002", call.getAction() + " " + call.getData());
        row(lv, 1).findViewById(R.id.img_sendmail).performClick();
        Intent sms = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " smsto:13807000002", sms.getAction() + " " + sms.getData());
    }

    @Test
    public void searchFindsByNameAndByPinyinInitials() {
        AddressListActivity list = searchScreen();
        ListView lv = (ListView) list.findViewById(R.id.lvaddress);
        // Pinyin initials match as well as Chinese characters.
        search(list, "WQ");
        runUntil(() -> names(lv).size() > 0);
        assertEquals("[王强]", names(lv).toString());
        // The wait is for a specific name, because the first search's rows stay shown until new
        // results replace them, so a non-empty list alone would end the wait too early.
        search(list, "冯");
        runUntil(() -> names(lv).contains("冯雪"));
        assertEquals("[冯雪]", names(lv).toString());
    }

    @Test
    public void anEmptySearchShowsTheNoDataText() {
        AddressListActivity list = searchScreen();
        search(list, "XYZ");
        TextView bottom = (TextView) list.findViewById(R.id.loadMoreButton);
        // With no match, the text of the bottom button changes to the no-data message.
        runUntil(() -> "没有搜索到相关数据!".equals(bottom.getText().toString()));
    }

    @Test
    public void aContactSavedIntoANewGroupShowsInItsMembers() {
        ActivityController<AddressGroupActivity> groups = Robolectric.buildActivity(AddressGroupActivity.class).setup();
        // A group is made first, so the selection screen has a row to tick.
        newGroup(groups.get(), "同事");

        // a department's first person, starred into the new group
        Intent people = new Intent().putExtra("type", "more").putExtra("orgname", "执法支队")
                .putExtra("otype", "120101").putExtra("orgid", "120101");
        // The intent carries the department values a tree row passes, type more with id 120101,
        // and opens the people list directly.
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
                people.setClass(groups.get(), AddressListActivity.class)).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lvaddress);
        runUntil(() -> names(lv).size() > 0);
        row(lv, 0).findViewById(R.id.img_collect).performClick();
        // The star opens group selection for a result, and that activity is built from the intent
        // it was started with.
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        AddressSelectGroupActivity select = Robolectric.buildActivity(AddressSelectGroupActivity.class, pick).setup().get();
        ListView groupList = (ListView) select.findViewById(R.id.lvadgroupselect);
        assertEquals("同事", ((TextView) row(groupList, 0).findViewById(R.id.tvgroupselectname)).getText().toString());
        // Ticking the first group and saving ends with result code 999.
        row(groupList, 0).findViewById(R.id.cbaddressgroup).performClick();
        select.findViewById(R.id.btngroupsave).performClick();
        assertEquals(999, shadowOf(select).getResultCode());

        // the group's row now counts one member, and its member list shows the person
        groups.pause().stop().restart().resume();
        // The restart reloads the groups. Row 0 is the new-group header, so the created group is
        // row 1, with its member count in brackets.
        ListView groupRows = (ListView) groups.get().findViewById(R.id.lvadgroup);
        assertEquals("同事(1)", ((TextView) row(groupRows, 1).findViewById(R.id.gname)).getText().toString());
        // Clicking the group row starts its member list, which is built from the started intent.
        groupRows.performItemClick(row(groupRows, 1), 1, 0);
        Intent members = shadowOf(groups.get()).getNextStartedActivity();
        AddressMyListActivity my = Robolectric.buildActivity(AddressMyListActivity.class, members).setup().get();
        // Runs the member list's queued load before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[王强]", names((ListView) my.findViewById(R.id.addresslistview)).toString());
    }

    @Test
    public void aMemberIsRemovedOnlyWhenTickedInTheFilteredList() {
        // Writes a group and two members straight into the local tables. The links tie group 1 to
        // users 1 and 2, and the gid extra opens group 1.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.execSQL("insert into usergroup(groupname, sortkey) values('同事', 'tong')");
        db.execSQL("insert into myaddress(oid, oname, mobile) values(801, '王强', '13807000001'), (802, '刘洋', '13807000002')");
        db.execSQL("insert into usergrouplink(groupid, userid) values('1', '1'), ('1', '2')");
        db.close();
        ActivityController<AddressMyListActivity> members = Robolectric.buildActivity(AddressMyListActivity.class,
                new Intent().putExtra("gid", "1").putExtra("gname", "同事")).setup();
        // The menu click starts the member selection, which is built next from the started intent.
        shadowOf(members.get()).clickMenuItem(89); // 移除人员
        AddressContactSelectActivity select = Robolectric.buildActivity(AddressContactSelectActivity.class,
                shadowOf(members.get()).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) select.findViewById(R.id.lvadContactselect);
        // a tick on 王强 goes with him when the filter hides him
        row(lv, 1).findViewById(R.id.cbaddressgroup).performClick();
        ((EditText) select.findViewById(R.id.etAdressConSearch)).setText("刘");
        // Row 1 was ticked before filtering by another name. Once the filter hides that row,
        // saving reports that nobody is selected.
        select.findViewById(R.id.btnAddressConSearch).performClick();
        select.findViewById(R.id.btngroupsave).performClick();
        assertEquals("没有选择人员", ShadowToast.getTextOfLatestToast());
        // a second search looks through everyone again, not only through the first one's matches
        ((EditText) select.findViewById(R.id.etAdressConSearch)).setText("王");
        select.findViewById(R.id.btnAddressConSearch).performClick();
        // A second search shows the first member again, so each search looks through the full
        // member list.
        assertEquals("王强", ((TextView) row(lv, 1).findViewById(R.id.tvcontactname)).getText().toString());
        ((EditText) select.findViewById(R.id.etAdressConSearch)).setText("刘");
        select.findViewById(R.id.btnAddressConSearch).performClick();
        // Ticks the row matching the last filter, saves, and confirms removal in the dialog.
        row(lv, 1).findViewById(R.id.cbaddressgroup).performClick(); // 刘洋
        select.findViewById(R.id.btngroupsave).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Restarting reloads the members, and only the one left unticked remains.
        members.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[王强]", names((ListView) members.get().findViewById(R.id.addresslistview)).toString());
    }

    @Test
    public void aGroupNameInsideAnotherIsNoDuplicate() {
        AddressGroupActivity groups = Robolectric.buildActivity(AddressGroupActivity.class).setup().get();
        newGroup(groups, "同事组");
        newGroup(groups, "同事");
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
        // A name contained in an existing one is not a duplicate, so the list counts the header
        // plus two groups.
        assertEquals(3, ((ListView) groups.findViewById(R.id.lvadgroup)).getCount());
    }

    @Test
    public void deletingAGroupRemovesIt() {
        AddressGroupActivity groups = Robolectric.buildActivity(AddressGroupActivity.class).setup().get();
        newGroup(groups, "临时组");
        ListView rows = (ListView) groups.findViewById(R.id.lvadgroup);
        assertEquals(2, rows.getCount());
        // Opens the long-press menu on row 1, the created group. Item 1 deletes it, and the
        // positive button confirms.
        rows.showContextMenuForChild(rows.getChildAt(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 删除群组
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getCount()); // only the "新建群组" header is left
    }

    // ---- helpers ----

    private static AddressListActivity searchScreen() {
        // Search mode opens the list with no department; the search box fills it.
        Intent it = new Intent().putExtra("type", "search").putExtra("orgname", "搜索");
        return Robolectric.buildActivity(AddressListActivity.class, it).setup().get();
    }

    private static void search(AddressListActivity list, String text) {
        ((EditText) list.findViewById(R.id.etAdressSearch)).setText(text);
        list.findViewById(R.id.btnAddressSearch).performClick();
    }

    /** The header row's dialog, filled in and confirmed. */
    private static void newGroup(Activity groups, String name) {
        ListView rows = (ListView) groups.findViewById(R.id.lvadgroup);
        // Row 0 is the header. Its click opens a dialog whose name field is filled in and
        // confirmed, then the looper runs so the list reloads.
        row(rows, 0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etgrename)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The nested list that shows one second-level department and its third-level rows. */
    private static ExpandableListView secondLevel(ExpandableListAdapter tree, int child) {
        // Renders the child straight from the adapter, without any layout.
        return (ExpandableListView) tree.getChildView(0, child, false, null, null);
    }

    private static String text(View treeRow) {
        return ((TextView) treeRow.findViewById(R.id.tvmyaddressitem)).getText().toString();
    }

    private static View row(ListView lv, int position) {
        // Builds a fresh view with no recycled view, so the row shows the adapter's current data
        // even though the list was never laid out.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** The names shown in a list of people (the footer row has none). */
    private static List<String> names(ListView lv) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView name = (TextView) row(lv, i).findViewById(R.id.tvaddresslistname);
            // Rows with no name field, such as the footer, are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
