/*
 * Builds an address-book screen over a local database. It shows a three-level department tree from
 * the department table, searches people by name, and lists the contacts the user has collected
 * into the myaddress table, with a detail pane that can call, text or remove a contact. Lookups
 * run in NetWorkTask, which gathers rows off the main thread and then appends them to networklist
 * on the main thread, where NetWorkAdapter draws them. The fields orgname, gid and status are
 * shared by every listener. orgname picks the table and search scope, gid limits searches to one
 * department, and status tells onKeyDown which pane to return to.
 */
package cn.nornemex.msa;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.nornemex.msa.db.ContractsPO;
import cn.nornemex.msa.db.DBHelper;
import cn.nornemex.msa.util.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches between the tree pane, the result list pane and the contact detail pane by toggling
 * their visibility rather than by starting new screens.
 */
public class AddressBoolActivity extends BaseActivity {
    private ExpandableListView addressExpandableList ;
    private TreeViewAdapter adapter;
    private SuperTreeViewAdapter superAdapter;
    private TextView tvTitle;
    private LinearLayout layoutHome;
    private LinearLayout layoutBack;
    private ImageView imgHome;
    private ImageView imgBack;

    /**
     * Organization names grouped as a unit followed by its sub-units; the tree on screen is filled
     * from the department table in initDate, not from these arrays.
     */
    public String []parent={"长江海事局"};
    public String[][][] child_grandson={
        {{"武汉海事局"},
            {"沌口海事处","港区海事处","金口海事处","局机关","青山海事处","咸宁海事处","新滩海事处","阳逻海事处"},
            },

    {{"信息中心",}},

    {{"培训中心"},
            {"上海培训中心","武汉培训中心" }
    }
};
    private LinearLayout viewaddressLinearLayout;//通讯录详细

  private ListView lvmyaddressdetail;
  private NetWorkAdapter netWorkAdapter;
  private NetWorkTask netWorkTask;
    private List<ContentValues> addresslist=null;
  /**
   * Rows drawn by NetWorkAdapter. NetWorkTask appends to this list rather than replacing it, so
   * callers clear it before starting a new load.
   */
  private List<ContentValues> networklist=null;
  private boolean flag = true;
  /**
   * When false (saved-contacts mode), getView hides the collect icon on every row.
   */
  private boolean globaBoolean = true;//标记通讯录查询还是我的通讯录查询
  
   /**
    * Last bottom-menu icon touched and its normal drawable, so the next touch can restore that
    * icon before highlighting the new one.
    */
   protected View historyBottomMenuView = null;
   protected int historyBottomMenuId = 0;

    private LinearLayout commaddressLinearLayout;
    private LinearLayout myaddressLinearLayout;
    private ListView myaddresslistView;
    private Button btncommaddress; //通讯录按钮
    private Button btnmyaddress; //我的通讯录按钮
    private ImageView btnAddressBSearch;


    private Button btnsendmail;
    private Button btndelcol;
    private Button btncallcol;
    private LinearLayout viewDetailLinearLayout;
    private ImageView layout_zfqz;
    private ImageView layout_info_search;
    private ImageView layout_maritime_business ;
    private ImageView layout_oa ;
    private RelativeLayout layout_bottommenu;

   /**
    * Keys shared by the rows NetWorkTask builds and the code that reads them in the adapter and
    * the detail pane.
    */
   private static final String SORT_KEY = "sort_key";
    private static final String NAME = "name";
    private static final String NUMBER = "number";
    /**
     * Acts as a mode marker as well as a label. An empty string means saved-contacts mode
     * (myaddress table, delete button shown). The root name means directory mode, where searches
     * cover every user. Any other value is the department last picked in the tree, and getView
     * draws it as the header over the first row.
     */
    String orgname="长江海事局";
    /**
     * Set when a department is opened or collected from the tree, and used to limit keyword searches.
     */
    String gid ="";//部门ID
    //联系人信息
    private TextView tvContractsName;

    private TextView tvContractsPhone;

    private TextView tvContractstel;

    private TextView tvContractsFax;


    private TextView tvContractsEmail;

    private TextView tvContractsVnumber;

    private TextView tvContractsOrg;
    private static String tablename="myaddress";
     /**
      * Id and number of the contact shown in the detail pane. The list item click sets them, and
      * the delete, SMS and call buttons read them.
      */
     private String tem_id="";
     private String tem_tel="";
     /**
      * 状态 0=加载通讯录
      *      1=加载通讯录详细
      *      2=加载我的通讯录
      *      3=加载我的通讯录详细
      */
     private int status = 0;

     @Override
    protected void onCreate(Bundle savedInstanceState) {
		// activityTag is "D", so the contains check just below is true and the bottom menu is
		// hidden whenever the layout has one.
		activityTag = "D";
	    actList.add(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commaddress);
        layout_bottommenu = (RelativeLayout) findViewById(R.id.layout_bottommenu);
		  if (layout_bottommenu != null && "D,L".contains(activityTag)) {
				layout_bottommenu.setVisibility(View.GONE);
		    }
        DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        int width = metric.widthPixels;  
        int height = metric.heightPixels; 
        float density = metric.density;  
        int densityDpi = metric.densityDpi;
        // Row height is chosen by exact screen size in either orientation. For example, 800x480 or
        // 480x800 gives 86, and 854x480 gives 87 and also sets ph to 30. Any size not listed falls
        // back to 65, the same as 600x976.
        if((width==600&&height==976)||(width==976&&height==600)){
        	TreeViewAdapter.ItemHeight=65;
        }else if((width==480&&height==800)||(width==800&&height==480)){
        	TreeViewAdapter.ItemHeight=86;
        }else if((width==480&&height==854)||(width==854&&height==480)){
        	TreeViewAdapter.ItemHeight=87;
        	TreeViewAdapter.ph=30;
        }else{
        	TreeViewAdapter.ItemHeight=65;
        }
        addressExpandableList=(ExpandableListView) findViewById(R.id.addressExpandableList);
        // adapter is only emptied in btnListener; the expandable list is given superAdapter in
        // initDate.
        adapter = new TreeViewAdapter(this,18);

        // The open and collect listeners are field initializers, so they already exist when they
        // are handed to the adapter here.
        superAdapter = new SuperTreeViewAdapter(this,strOnClickListener,collectOnClickListener);
        // Must follow the creation of superAdapter, because initDate fills that adapter and
        // attaches it to addressExpandableList.
        initDate();
        viewaddressLinearLayout=(LinearLayout)findViewById(R.id.viewaddressLinearLayout);
        lvmyaddressdetail=(ListView)findViewById(R.id.lvmyaddressdetail);
		btncommaddress=(Button)findViewById(R.id.btncommaddress);
		btnmyaddress=(Button)findViewById(R.id.btnmyaddress);
		//导航窗口1
		commaddressLinearLayout=(LinearLayout)findViewById(R.id.commaddressLinearLayout);
	    btnAddressBSearch=(ImageView)findViewById(R.id.btnAddressBSearch);
	    btnAddressBSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出搜索框
				AlertDialog.Builder builder = new AlertDialog.Builder(AddressBoolActivity.this);
				builder.setTitle("通讯录搜索");
				LayoutInflater inflater = LayoutInflater.from(AddressBoolActivity.this);
		      final View view =inflater.inflate(R.layout.address_search, null);  
		      final TextView un=(TextView) view.findViewById(R.id.tvkeyword);
			  builder.setView(view);
			  builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int which) {
					String keyword=un.getText().toString();
					// An empty keyword only shows a toast and starts no query.
					if(keyword==null||"".equals(keyword)){
						Toast.makeText(AddressBoolActivity.this, "搜索关键字不能为空", Toast.LENGTH_SHORT).show();
					}else{
						// Passing two arguments selects the keyword branch of NetWorkTask. With
						// orgname at the root name, a keyword such as "li" matches
						// user_name_display LIKE "%li%" over all users. After a department was
						// picked, the match is limited to gid. In saved-contacts mode it matches
						// oname in myaddress instead.
						networklist.clear();
						initNetDate(keyword,"");
						commaddressLinearLayout.setVisibility(View.GONE);
				        viewaddressLinearLayout.setVisibility(View.VISIBLE);
				        dialog.dismiss();
					}
				}
			  });
			  final AlertDialog dialog = builder.create();
			  dialog.show();
			}
		});
		//导航窗口2
		myaddressLinearLayout=(LinearLayout)findViewById(R.id.myaddressLinearLayout);
		myaddresslistView=(ListView)findViewById(R.id.myaddresslistView);
		btnmyaddress.setOnClickListener(btnListener);
		btncommaddress.setOnClickListener(btnListener);
		//详细信息窗口
		viewDetailLinearLayout=(LinearLayout)findViewById(R.id.viewDetailLinearLayout);
		tvContractsName=(TextView)findViewById(R.id.tvContractsName);
		tvContractsPhone=(TextView)findViewById(R.id.tvContractsPhone);
		tvContractstel=(TextView)findViewById(R.id.tvContractstel);
		tvContractsFax=(TextView)findViewById(R.id.tvContractsFax);
		tvContractsEmail=(TextView)findViewById(R.id.tvContractsEmail);
		tvContractsVnumber=(TextView)findViewById(R.id.tvContractsVnumber);
		tvContractsOrg=(TextView)findViewById(R.id.tvContractsOrg);

		btnsendmail=(Button)findViewById(R.id.btnsendmail);
		btndelcol=(Button)findViewById(R.id.btndelcol);
		btncallcol=(Button)findViewById(R.id.btncallcol);
		btnsendmail.setOnClickListener(btnListener);
		btndelcol.setOnClickListener(btnListener);
		btncallcol.setOnClickListener(btnListener);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		tvTitle.setText(getActivityTitle(getClass().getName()));
		layoutHome = (LinearLayout) findViewById(R.id.layoutHome);
		layoutHome.setVisibility(View.VISIBLE);
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setVisibility(View.VISIBLE);
		layoutHome.setOnClickListener(homeOnClickListener);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		layoutBack = (LinearLayout) findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(backOnClickListener);

        layout_zfqz = (ImageView)findViewById(R.id.layout_zfqz);
        layout_info_search = (ImageView)findViewById(R.id.layout_info_search);
        layout_maritime_business =(ImageView)findViewById(R.id.layout_maritime_business);
        layout_oa =(ImageView)findViewById(R.id.layout_oa);
       

        layout_info_search.setOnTouchListener(bottomMenuClick);
        layout_maritime_business.setOnTouchListener(bottomMenuClick);
        layout_oa.setOnTouchListener(bottomMenuClick);
        layout_zfqz.setOnTouchListener(bottomMenuClick);
        
        // Created before the adapter is attached, because getCount reads this list directly.
        networklist = new ArrayList<ContentValues>();
        netWorkAdapter = new NetWorkAdapter(this);
        lvmyaddressdetail.setAdapter(netWorkAdapter);
        //监听 列表项
        lvmyaddressdetail.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only saved contacts can be removed, so the delete button shows just in that
				// mode.
				if("".equals(orgname)){//我的通讯录
					btndelcol.setVisibility(View.VISIBLE);
				}else{
					btndelcol.setVisibility(View.GONE);
				}
				// Ignores any position past the loaded rows.
				if(networklist.size()>position){
					flag = true;
					// Status 3 makes the back key return from the detail pane to the list.
					status = 3;
					layout_bottommenu.setVisibility(View.GONE);
					
					viewaddressLinearLayout.setVisibility(View.GONE);
					viewDetailLinearLayout.setVisibility(View.VISIBLE);
					ContentValues cv = networklist.get(position);
				    tvContractsName.setText(cv.getAsString(NAME));
				    tvContractsPhone.setText(cv.getAsString(NUMBER));
                    tvContractstel.setText(cv.getAsString("othermobile"));
                    tvContractsFax.setText(cv.getAsString("faxnumber"));
                    tvContractsEmail.setText(cv.getAsString("email"));
                     tvContractsVnumber.setText(cv.getAsString("departid"));
                     tvContractsOrg.setText(cv.getAsString("org"));
                  
                    // Kept for the detail buttons; tem_tel holds the same value shown in
                    // tvContractsPhone, with any +86 prefix already stripped for saved contacts.
                    tem_id=cv.getAsString("id");
                     tem_tel = cv.getAsString("number");
                 
				}
			}
        	
        });
       //默认展开
       addressExpandableList.expandGroup(0);
    }
    /**
     * Every click, whatever the button, first empties both tree adapters. The tree is then rebuilt
     * only in the btncommaddress case.
     */
    View.OnClickListener btnListener=new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			adapter.RemoveAll();
			adapter.notifyDataSetChanged();//清空表格，重新加载组件
			superAdapter.RemoveAll();
			superAdapter.notifyDataSetChanged();//清空表格，重新加载组件
			switch(v.getId()){
				case R.id.btncommaddress:
                    // Returns to directory mode: the root orgname widens later searches to all
                    // users, and initDate refills the emptied tree.
                    status = 0;
                    flag = true;
                    globaBoolean = true;
                    orgname="长江海事局";
					viewaddressLinearLayout.setVisibility(View.GONE);
					commaddressLinearLayout.setVisibility(View.VISIBLE);
					initDate();
					btnmyaddress.setBackgroundResource(R.drawable.btn62_08);
					btncommaddress.setBackgroundResource(R.drawable.btn62c_07);
					btnmyaddress.setTextColor(Color.parseColor("#ffffff"));
					btncommaddress.setTextColor(Color.parseColor("#000000"));
					addressExpandableList.expandGroup(0);
					break;
				
				case R.id.btnmyaddress:
					// Enters saved-contacts mode. The empty orgname makes NetWorkTask read
					// myaddress, and the single empty argument loads every saved row with no name
					// filter.
					status = 2;
					 flag = false;
					 globaBoolean = false;
					 networklist.clear();
					 orgname="";
					commaddressLinearLayout.setVisibility(View.GONE);
					viewaddressLinearLayout.setVisibility(View.VISIBLE);
					addresslist = new ArrayList<ContentValues>();
					initNetDate("");
                    btncommaddress.setBackgroundResource(R.drawable.btn62_07);
                    btnmyaddress.setTextColor(Color.parseColor("#000000"));
					btncommaddress.setTextColor(Color.parseColor("#ffffff"));
					btnmyaddress.setBackgroundResource(R.drawable.btn62c_08);
					break;
				case R.id.btnsendmail:
					
					// Opens the SMS app addressed to the contact in the detail pane; before any
					// contact is opened, tem_tel is empty.
					Uri smsToUri = Uri.parse("smsto:"+tem_tel);
					Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
					startActivity(mIntent) ;
					toActivity(AddressBoolActivity.this,activityTag);
					break; 
				case R.id.btndelcol:
					// Deletes only when a contact id is held, then clears it so a second press
					// does nothing.
					if(!"".equals(tem_id))
					delCollect(tem_id);
					tem_id="";
				    break;
				case R.id.btncallcol:
					Intent intent=new Intent();
					// ACTION_CALL places the call directly rather than opening the dialer.
					intent.setAction(Intent.ACTION_CALL);        
					intent.setData(Uri.parse("tel:"+tem_tel)); 
					startActivity(intent);
					// Shows the pressed background for 1000 ms, then restores the normal one.
					btncallcol.setBackgroundResource(R.drawable.homembtn_select);
					btncallcol.postDelayed(new Runnable() {
						@Override
						public void run() {
							btncallcol.setBackgroundResource(R.drawable.homembtn);
						}
					}, 1000);
					break;
			}
		}
	};
    /**
     * 取消收藏。
     * @param id
     */
    private void delCollect(String id){
    	// Removes myaddress rows whose id matches; the toast is shown however many rows were
    	// deleted.
    	DBHelper dbh = new DBHelper(this);
		dbh.delete("myaddress", "id=?", new String[]{id+""});
		dbh.close();
		
		Toast.makeText(AddressBoolActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
    }
    //添加父节点
    private SuperTreeViewAdapter.SuperTreeNode superNode;
    /**
     * Walks the department table three levels deep. Rows with parentid 0 become top nodes, their
     * children become TreeNode entries, and each grandchild is packed into a "deptno,name" string
     * that the open and collect listeners split back apart. Nodes are appended to the list the
     * adapter already holds, so btnListener empties the adapter before this runs again.
     */
    private void initDate() {
	    DBHelper dbh = new DBHelper(this);
		
		//初次加载
		Cursor cs = dbh.query("department", null, "parentid = ?", new String[]{"0"}, null, null, null);
		//保存当前列表状态
		List<SuperTreeViewAdapter.SuperTreeNode> superTreeNode = superAdapter.GetTreeNode();
		while (cs.moveToNext()) {
            ContractsPO po = new ContractsPO();
            po.setOname(cs.getString(cs.getColumnIndex("name")));
            po.setParentid(cs.getInt(cs.getColumnIndex("parentid")));
            po.setOid(cs.getInt(cs.getColumnIndex("deptno")));
            superNode = new SuperTreeViewAdapter.SuperTreeNode();
            superNode.parent = cs.getString(cs.getColumnIndex("name"));
            superNode.orgid =cs.getString(cs.getColumnIndex("deptno"));
            // Children of this top node, taken in id order; the top-level query itself has no
            // ordering.
            Cursor cursor= dbh.query("department", null, "parentid = ?", new String[]{cs.getInt(cs.getColumnIndex("deptno"))+""}, null, null, "id asc");
            while(cursor.moveToNext()){
		TreeViewAdapter.TreeNode node = new TreeViewAdapter.TreeNode();
		node.parent= cursor.getString(cursor.getColumnIndex("name"));
            	node.orgid = cursor.getString(cursor.getColumnIndex("deptno"));
            	node.name= cursor.getString(cursor.getColumnIndex("name"));
            	Cursor cursor2 = dbh.query("department", null, "parentid = ?", new String[]{cursor.getInt(cursor.getColumnIndex("deptno"))+""}, null, null, "id asc");
            	List<Object> arraylist = new ArrayList<Object>();
            	while(cursor2.moveToNext()){
				
            		// For example, deptno 12 named "Port" becomes "12,Port", so org[0] is the id
            		// and org[1] is the name in the listeners.
            		arraylist.add(cursor2.getInt(cursor2.getColumnIndex("deptno"))+","+cursor2.getString(cursor2.getColumnIndex("name")));
            	}
            	node.childs=arraylist;
            	superNode.childs.add(node);
            	cursor2.close();
            }
            superTreeNode.add(superNode);
            cursor.close();
        }
		// The adapter gets the rebuilt list first, then is attached so the view draws the new
		// nodes.
		superAdapter.UpdateTreeNode(superTreeNode);
		addressExpandableList.setAdapter(superAdapter);
	        cs.close();
	    dbh.close();
    }
    
   /**
    * The icon tag must hold "deptno,name". For tag "12,Port", gid becomes "12" and orgname becomes
    * "Port", so later keyword searches are limited to that department. Status 1 lets back return
    * to the tree.
    */
   View.OnClickListener strOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			flag = false;
			ImageView tv = (ImageView)v;
			String []org = tv.getTag().toString().split(",");
            orgname=org[1];
            gid =org[0];
            status = 1;
            Intent it = new Intent(getApplicationContext(),AddressListActivity.class);
            it.putExtra("orgid",org[0]);
            it.putExtra("orgname",org[1]);
			startActivity(it);
		}
	};

    /**
     * Created on the main thread, so messages sent from saveContactsInfo's worker thread run their
     * toast on the main thread.
     */
    Handler timerHandler = new Handler() { 
	    @Override
	    public void handleMessage(Message msg) { 
	        switch(msg.what) { 
	            case 1: { 
	                Toast.makeText(AddressBoolActivity.this, "通讯录收藏成功", Toast.LENGTH_SHORT).show();
	                break; 
	            } 
	        } 
	    } 
   };

	/**
		 * 保存联系人
		 */
	  View.OnClickListener collectOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			
			ImageView tv=(ImageView) v;
			String []org = tv.getTag().toString().split(",");
			 orgname=org[1];
			 gid =org[0];
			final String str=tv.getTag().toString();
			try{
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						saveContactsInfo(str);
					}
				}).start();
				
				  
				}catch(Exception e){
					e.printStackTrace();
				}
		}
	};
	/**
	 * Same save as collectOnClickListener, but it first shows the raw tag in a toast and leaves
	 * gid unchanged.
	 */
	View.OnClickListener SecondOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ImageView tv=(ImageView) v;
			Toast.makeText(AddressBoolActivity.this, tv.getTag().toString(), Toast.LENGTH_SHORT).show();
			String []org = tv.getTag().toString().split(",");
			 orgname=org[1];
			 final String str=tv.getTag().toString();

			new Thread(new Runnable() {
				
				@Override
				public void run() {
					saveContactsInfo(str);//保存
				}
			}).start();
		}
	};
	
    /**
    * 同步保存联系人信息。
    * @param str [0]机构id，[1]机构名称
    */
	public void saveContactsInfo(String str){
		String []org = str.split(",");
		DBHelper dbh = new DBHelper(this);
		Cursor cs = dbh.query("userinfo", null, "department=?", new String[]{org[0]}, null, null, null);
		//批量添加
		String sql = "insert into myaddress(oid,oname,duty,mobile,departid)"
				+ " select user_id,user_name_display,position,user_mobile,department from userinfo where department="+org[0];
		dbh.execSQL(sql);
		
		String sql2 = "update userinfo set iscol = 1 where department="+org[0];
		dbh.execSQL(sql2);
		cs.close();
		dbh.close();
		timerHandler.sendEmptyMessage(1);
	}
	
	/**
	 * Creates a new task on each call, because an AsyncTask instance can be executed only once.
	 * The argument count selects the query: one argument is a department id (or, in saved-contacts
	 * mode, a name filter), and two arguments mean a keyword search. With no arguments nothing
	 * runs.
	 */
	private void initNetDate(String ...param){
		netWorkTask = new NetWorkTask();
		if(param.length>0)
		netWorkTask.execute(param);
	}
	/**
	 * Reads networklist directly, so the list's contents and notifyDataSetChanged together decide
	 * what is drawn; getItemId is 0 for every row.
	 */
	class NetWorkAdapter extends BaseAdapter implements SectionIndexer{
    	private LayoutInflater inflater;
    	private Context context;
    	public NetWorkAdapter(Context context){
    		inflater = LayoutInflater.from(context);
    		this.context = context;
    	}

		@Override
		public int getCount() {
			return networklist.size();
		}

		@Override
		public Object getItem(int position) {
			return networklist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = inflater.inflate(R.layout.networklist_item, null);
			ViewHolder holder = new ViewHolder();
			holder.alpha = (LinearLayout) convertView.findViewById(R.id.section);
			holder.name = (TextView) convertView.findViewById(R.id.tvaddressname);
			holder.number = (TextView) convertView.findViewById(R.id.tvaddresstel);
			holder.imgview = (ImageView) convertView.findViewById(R.id.imgaddress);
			ImageView imgCollect = (ImageView) convertView.findViewById(R.id.imgmyaddcol);
			// Saved contacts need no collect icon.
			if(!globaBoolean){
				imgCollect.setVisibility(View.GONE);
			}
			holder.imgCollect=imgCollect;
			convertView.setTag(holder);
			final ContentValues cv = networklist.get(position);
			String name = cv.getAsString(NAME);
			final String id = cv.getAsString("id");
			String oid=cv.getAsString("oid");
			String iscol=cv.getAsString("iscol");
			final String number = cv.getAsString(NUMBER);
			holder.name.setText(name);
			holder.number.setText(number);
			//拨号
			holder.imgview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setAction(Intent.ACTION_CALL);        
					intent.setData(Uri.parse("tel:"+number)); 
					startActivity(intent);
				}
			});
			//收藏效果
			if(!"".equals(orgname)){//如果非我的通讯录
				holder.imgCollect.setImageResource(iscol.equals("0")?R.drawable.img_receive:R.drawable.img_receiveoff);
			}
		    // Copies this one user from userinfo into myaddress, tagged with the current orgname,
		    // and sets the user's iscol to 1. This runs on the main thread, and the toast appears
		    // even if no userinfo row has that id.
		    holder.imgCollect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//插入外部联系人表
					DBHelper dbh = new DBHelper(AddressBoolActivity.this);
					//获取userinfo的联系人信息
					Cursor cs = dbh.query("userinfo", null, "id=?", new String[]{id}, null, null, null);
					while(cs.moveToNext()){
						ContentValues cv =new ContentValues();
						cv.put("oid", cs.getInt(cs.getColumnIndex("user_id")));
						cv.put("oname",cs.getString(cs.getColumnIndex("user_name_display")));
						cv.put("duty", cs.getString(cs.getColumnIndex("position")));
						cv.put("mobile", cs.getString(cs.getColumnIndex("user_mobile")));
						cv.put("orgname", orgname);
						cv.put("departid",cs.getString(cs.getColumnIndex("department")));
						dbh.insert(tablename, null, cv);
						
						//更新收藏状态
						ContentValues cvs = new ContentValues();
						cvs.put("iscol", 1);
						dbh.update("userinfo", cvs, "id=?", new String[]{""+id});
					}
					cs.close();
					dbh.close();
					
					Toast.makeText(AddressBoolActivity.this, "通讯录收藏成功", Toast.LENGTH_SHORT).show();
				}
			});
			// Only the first row carries a header, labelled with the current department; in
			// saved-contacts mode it is hidden too.
			if(position==0){
				if("".equals(orgname)){
					holder.alpha.setVisibility(View.GONE);
				}else{
					setSection(holder.alpha,orgname);
				}
			}else{
				holder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}
		/**
		 * Adds a new label each time it is called, so the header holds exactly one label only
		 * because getView inflates a fresh row on every call.
		 */
		private void setSection(LinearLayout header, String label) {  
			TextView text = new TextView(context);  
			text.setTextColor(Color.BLACK);  
			text.setText(label);  
			text.setTextSize(20);  
			text.setPadding(5, 0, 0, 0);  
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,  
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);  
			text.setLayoutParams(lp);  
			text.setGravity(Gravity.CENTER_VERTICAL);  
			header.addView(text);  
		}

		/**
		 * Returns 0 for '#'. Otherwise it returns the index of the first row whose name starts
		 * with the section letter, compared in upper case, or -1 when none does. For example, with
		 * names "alice" and "bob", section 'B' gives 1.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (section == '#')
				return 0;
		    for (int i = 0; i < networklist.size(); i++) {
		    	ContentValues cvs = networklist.get(i);
		    	char firstChar = cvs.getAsString(NAME).toUpperCase().charAt(0);
		        if (firstChar == section) {
		              return i;
		        }
		    }
		    return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// getSectionForPosition always gives 0 and getSections gives null, so only
			// getPositionForSection maps anything.
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
    }
    
    /**
     * Builds rows in its own list on the worker thread and hands them to networklist only in
     * onPostExecute, so the adapter's list changes only on the main thread. The String result is
     * always null.
     */
    class NetWorkTask extends AsyncTask<String, Integer, String>{
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		protected String doInBackground(String... params) {
			DBHelper dbh = null;
			Cursor gcur=null;
			try {
				dbh = new DBHelper(AddressBoolActivity.this);
				// Saved-contacts mode: an empty first argument loads all of myaddress, otherwise
				// oname is matched with LIKE "%keyword%".
				if("".equals(orgname)){
					if(!"".equals(params[0])){
						gcur = dbh.query(tablename, null, "oname like ?", new String[]{"%"+params[0]+"%"}, null, null, null);
					}else{
						gcur = dbh.query(tablename, null, null, null, null, null, null);
					}
					if (gcur != null&&gcur.getCount() > 0) {
						new ArrayList<ContentValues>();
						gcur.moveToFirst();
						for (int i = 0; i < gcur.getCount(); i++){
							ContentValues cv = new ContentValues();
							String oname=null;
							String mobile=null;
							String duty=null;
							String id=null;
							String oid=null;
							String departid=null;
							String org=null;
							String email=null;
							String othermobile=null;
							String faxnumber=null;
		
							gcur.moveToPosition(i);
							id = gcur.getString(gcur.getColumnIndex("id"));
							oname = gcur.getString(gcur.getColumnIndex("oname"));
							mobile = gcur.getString(gcur.getColumnIndex("mobile"));
							duty = gcur.getString(gcur.getColumnIndex("oname"));
							oid=gcur.getString(gcur.getColumnIndex("oid"));
							email=gcur.getString(gcur.getColumnIndex("email"));
							othermobile=gcur.getString(gcur.getColumnIndex("othermobile"));
							faxnumber=gcur.getString(gcur.getColumnIndex("faxnumber"));
							departid=gcur.getString(gcur.getColumnIndex("departid"));
							org=gcur.getString(gcur.getColumnIndex("orgname"));
							//去除头部的+86
							if(mobile.startsWith("+86")){
								cv.put(NAME, oname);
								cv.put(NUMBER, mobile.substring(3));
								cv.put(SORT_KEY, duty);
								cv.put("id", id);
								cv.put("oid", oid);
								cv.put("email", email);
								cv.put("othermobile", othermobile);
				                cv.put("faxnumber", faxnumber);
				                cv.put("departid",departid);
				                cv.put("idcard","");
				                cv.put("org", org);
								rows.add(cv);
							}else{
								cv.put(NAME, oname);
								cv.put(NUMBER, mobile);
								cv.put(SORT_KEY, duty);
								cv.put("id", id);
								cv.put("oid", oid);
								cv.put("email", email);
								cv.put("idcard","");
								cv.put("othermobile", othermobile);
				                cv.put("faxnumber", faxnumber);
				                cv.put("departid",departid);
				                cv.put("org", org);
				                rows.add(cv);
							}
		                }
					}
				}else{
					String id="";
					String oid="";
					String depid="";
					String name = "";
					String number = "";
					String sortKey = "";
					String idcard = "";//身份证
					String org = "";//部门名称
					String othermobile="";//单位或家庭电话
					String email="";//邮箱
				    if(params.length==2){//查询
				      // When the root name is current, the search covers every user. Otherwise it
				      // is limited to the department in gid, which strOnClickListener and
				      // collectOnClickListener set.
				      if("长江海事局".equals(orgname)){
				         gcur = dbh.query("userinfo", null, "user_name_display like ?", new String[]{"%"+params[0]+"%"}, null, null, null);
                      }else{
                    	  gcur = dbh.query("userinfo", null, "user_name_display like ? and department = ?", new String[]{"%"+params[0]+"%",gid}, null, null, null);
                      }
				    }else{
				    	if("长江海事局".equals(orgname)){
                            gcur = dbh.query("userinfo", null, "department = ?", new String[]{params[0]}, null, null, null);
                        }else{
                            gcur = dbh.query("userinfo", null, "department = ?", new String[]{params[0]}, null, null, null);
                        }
				    }
                    if (gcur != null&&gcur.getCount() > 0) {
                        gcur.moveToFirst();
						for (int i = 0; i < gcur.getCount(); i++){
							ContentValues cv = new ContentValues();
							gcur.moveToPosition(i);
							   id = gcur.getString(gcur.getColumnIndex("id"));
							   name = gcur.getString(gcur.getColumnIndex("user_name_display"));
                               number=gcur.getString(gcur.getColumnIndex("user_mobile"));
                               sortKey=gcur.getString(gcur.getColumnIndex("user_name"));
                               idcard=gcur.getString(gcur.getColumnIndex("imsi"));//身份证
                               // userinfo supplies no email, other phone or fax here, so these
                               // fields are left empty in the detail pane.
                               othermobile="";//单位或家庭电话
                               email="";//邮箱
                               oid=gcur.getString(gcur.getColumnIndex("user_id"));
                               depid=gcur.getString(gcur.getColumnIndex("department"));
                               org=gcur.getString(gcur.getColumnIndex("orgname"));
                               // Carried to the row so getView can choose the collected or
                               // uncollected icon.
                               String iscol = gcur.getString(gcur.getColumnIndex("iscol"));
                               cv.put(NAME, name);
                               cv.put(NUMBER, number);
                               cv.put(SORT_KEY, sortKey);
                               cv.put("id", id);
                               cv.put("oid", oid);
                               cv.put("email", email);
                               cv.put("idcard",idcard);
                               cv.put("othermobile", othermobile);
                               cv.put("faxnumber", "");
                               cv.put("departid",depid);
                               cv.put("org", org);
                               cv.put("iscol", iscol);
                               rows.add(cv);
		                }
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closed in finally so the cursor and helper are released on both the normal path
				// and the error path.
				if(gcur!=null) gcur.close();
				if(dbh!=null) dbh.close();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Appends rather than replaces, which is why the callers clear networklist before each
			// new load.
			networklist.addAll(rows);
			netWorkAdapter.notifyDataSetChanged();
			lvmyaddressdetail.invalidate();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
    }
	/**
	 * Holds the row's subviews; getView sets a new holder as the tag of each freshly inflated row.
	 */
	private class ViewHolder{
		LinearLayout alpha;
		ImageView imgCollect;
		ImageView imgview;
		TextView name;
		TextView number;
	}
    
    /**
	 * 点击监听
	 */
	   View.OnTouchListener bottomMenuClick=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_UP){
				if(historyBottomMenuView!=null){
					((ImageView)historyBottomMenuView).setImageResource(historyBottomMenuId);
				}
				Intent it = new Intent(AddressBoolActivity.this,mainPageActivity.class);
				switch(v.getId()){
				case R.id.layout_zfqz:
					historyBottomMenuId = R.drawable.zfqz;
					((ImageView)v).setImageResource(R.drawable.zfqz_select);
					it.putExtra("title", "2131230812");
					startActivity(it);
					break;
				case R.id.layout_info_search:
					historyBottomMenuId = R.drawable.info_search;
					((ImageView)v).setImageResource(R.drawable.info_search_select);
					it.putExtra("title", "2131230813");
					startActivity(it);
					break;
				case R.id.layout_maritime_business:
					historyBottomMenuId = R.drawable.maritime_business;
					((ImageView)v).setImageResource(R.drawable.maritime_business_select);
					it.putExtra("title", "2131230814");
					startActivity(it);
					break;
				case R.id.layout_oa:
					historyBottomMenuId = R.drawable.oa;
					((ImageView)v).setImageResource(R.drawable.oa_select);
					it.putExtra("title", "2131230815");
					startActivity(it);
					break;
				}
				historyBottomMenuView = v;
				 toActivity(AddressBoolActivity.this,activityTag);
			}
			return true;
		}
	};
	
	/**
	 * Back steps through status: 3 (detail) returns to the list and sets status to 2, 2 closes the
	 * screen, 1 shows the tree again and sets 0, and 0 closes the screen. The local flag shadows
	 * the field and is true only on the branches that finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(status==3){
				layout_bottommenu.setVisibility(View.GONE);
				viewaddressLinearLayout.setVisibility(View.VISIBLE);
				viewDetailLinearLayout.setVisibility(View.GONE);
				status=2;
			}else if(status==2){
				commaddressLinearLayout.setVisibility(View.GONE);
		        viewaddressLinearLayout.setVisibility(View.VISIBLE);
		        flag = true;
		        this.finish();
			}else if(status==1){
				viewaddressLinearLayout.setVisibility(View.GONE);
				commaddressLinearLayout.setVisibility(View.VISIBLE);
				status = 0;
			}else if(status==0){
				flag = true;
				this.finish();
			}
		}
		return flag;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
