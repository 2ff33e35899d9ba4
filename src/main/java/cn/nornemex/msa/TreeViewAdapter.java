package cn.nornemex.msa;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义可扩展的树结构的Adapter
 */
public class TreeViewAdapter extends BaseExpandableListAdapter {
	/** 子控件的左内边距*/
	public static final int PaddingLeft = 36;
	/**
	 * Not final, and read both when any adapter here or in SuperTreeViewAdapter is constructed and
	 * in the nested-list height sum, so changing it affects adapters created afterwards.
	 */
	public static int ItemHeight = 80;
    public static int ph = 0;
    private int myPaddingLeft = 0;
    
	/**
	 * parent's toString is the group label and orgid goes into group tags. Each entry in childs
	 * must have a toString containing at least one comma, because getChildView splits it.
	 */
	public static class TreeNode{
		public Object parent;
		public String name;
		public List<Object> childs = new ArrayList<Object>();
		public String itemtype;
		public String orgid;
		public String pid;
	}
    /**
     * Captures ItemHeight at construction; every group and child row of this adapter gets this
     * fixed height.
     */
    AbsListView.LayoutParams layoutParams =new AbsListView.LayoutParams(
            AbsListView.LayoutParams.FILL_PARENT, 
            TreeViewAdapter.ItemHeight);
	List<TreeNode> treeNodes = new ArrayList<TreeNode>();
	Context parentContext;
	private View.OnClickListener firstClickEvent;
	private View.OnClickListener collectClickListener;

	public TreeViewAdapter(Context view,int myPaddingLeft) {
		parentContext = view;
		this.myPaddingLeft = myPaddingLeft;
	}
	public TreeViewAdapter(Context view,int myPaddingLeft,View.OnClickListener firstclickEvent,View.OnClickListener collectClickListener) {
		parentContext = view;
		this.myPaddingLeft = myPaddingLeft;
		this.firstClickEvent = firstclickEvent;
		this.collectClickListener = collectClickListener;
	}
	/**
	 * 获取treeNode
	 */
	public List<TreeNode> GetTreeNode() {
		// Returns the live list, which SuperTreeViewAdapter appends a node to before passing it
		// back through UpdateTreeNode.
		return treeNodes;
	}
	/**
	 * 设置treeNode
	 */
	public void UpdateTreeNode(List<TreeNode> treeNode) {
		treeNodes = treeNode;
	}
	/**
	 * 清空treeNode
	 */
	public void RemoveAll() {
		treeNodes.clear();
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}
	public String getChildIds(int groupPosition, int childPosition) {
		// Returns the group's orgid whatever childPosition is given.
		return treeNodes.get(groupPosition).orgid;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}
    /**
     * Builds a TextView filling its parent both ways with text vertically centred and
     * left-aligned.
     */
    public  static TextView getTextView(Context context) {  
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(  
                AbsListView.LayoutParams.FILL_PARENT,  
                AbsListView.LayoutParams.FILL_PARENT);  
        TextView textView = new TextView(context);  
        textView.setLayoutParams(lp);  
        //垂直居中，靠左  
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);  
        return textView;  
    } 
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view =null;
		LayoutInflater inflate = LayoutInflater.from(parentContext);
		// flag is checked on every call, so toggling it switches the layout of rows drawn
		// afterwards.
		if(AddressBookActivity.flag){
			view = inflate.inflate(R.layout.addressthreegroup_item, null);
			ImageView mgroupimage = (ImageView) view.findViewById(R.id.imgIndicator);
			// INVISIBLE keeps the indicator's space in the layout, so with its padding of 30 it
			// indents the child text past the group indicator.
			mgroupimage.setVisibility(View.INVISIBLE);
			mgroupimage.setPadding(30, 0, 0, 0);
			
			TextView name = (TextView) view.findViewById(R.id.tvmyaddressitem);
			ImageView imgmyaddressitem = (ImageView) view.findViewById(R.id.imgmyaddressitem);
			ImageView imgmycollect = (ImageView) view.findViewById(R.id.imgmycollect);
			name.setPadding(10,0, 0, 0);
			String strName = getChild(groupPosition,childPosition).toString();
			// The second comma-separated field is shown as the name, e.g. "abc,Dock" shows "Dock".
			// A string without a comma throws ArrayIndexOutOfBoundsException.
			String []names = strName.split(",");
			String groupOrgId = (String) getGroupOrgId(groupPosition);
			name.setText(names[1]);
			name.setTextSize(20);
			name.setTextColor(Color.BLACK);
			// The whole row and the address icon both send the full child string to
			// firstClickEvent, while the collect icon sends it to collectClickListener.
			view.setTag(strName);
			view.setOnClickListener(firstClickEvent);
			imgmycollect.setTag(strName);
			imgmycollect.setOnClickListener(collectClickListener);
			imgmyaddressitem.setTag(strName);
			imgmyaddressitem.setOnClickListener(firstClickEvent);
		}else{
			view = inflate.inflate(R.layout.myaddress_childitem,null);
			TextView name = (TextView) view.findViewById(R.id.tvmyaddcname);
			TextView tel = (TextView) view.findViewById(R.id.tvmyaddctel);
			ImageView imgmyccol = (ImageView) view.findViewById(R.id.imgmyccol);
			ImageView imgmycsms = (ImageView) view.findViewById(R.id.imgmycsms);
			ImageView imgmyccall = (ImageView) view.findViewById(R.id.imgmyccall);
			name.setPadding(30, 0, 0, 0);
			String strName  = getChild(groupPosition,childPosition).toString();
			String []names = strName.split(",");
			String orgId = (String) getGroupOrgId(groupPosition);
			name.setText(names[1]);
			name.setTextSize(22);
			name.setTextColor(Color.BLACK);
			// In this layout the first comma-separated field fills the tvmyaddctel text view.
			tel.setText(names[0]);
			tel.setTextSize(22);
			tel.setTextColor(Color.BLACK);
			
			// All three icons carry the same tag and listener, so collectClickListener must tell
			// them apart by the view it receives, such as its id.
			imgmyccol.setTag(strName);
			imgmyccol.setOnClickListener(collectClickListener);
			
			imgmycsms.setTag(strName);
			imgmycsms.setOnClickListener(collectClickListener);
			
			imgmyccall.setTag(strName);
			imgmyccall.setOnClickListener(collectClickListener);
		}
		view.setLayoutParams(layoutParams);
		return view;
	}
	// 取得显示给定分组的视图
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		LayoutInflater inflate = LayoutInflater.from(parentContext);
		View view =null;
		if(AddressBookActivity.flag){
			view = inflate.inflate(R.layout.addressthreegroup_item, null);
			ImageView mgroupimage = (ImageView) view.findViewById(R.id.imgIndicator);
			// Here expanded groups show lt_open2 and collapsed ones lt_norml2.
			mgroupimage.setImageResource(R.drawable.lt_open2);
			if(!isExpanded){
				mgroupimage.setImageResource(R.drawable.lt_norml2);
			}
			mgroupimage.setPadding(20, 0, 0, 0);
			List<Object> cs = this.getGroupChilds(groupPosition);
			// Groups with no children hide the indicator, since there is nothing to expand.
			if(cs==null||cs.size()==0) mgroupimage.setVisibility(View.INVISIBLE);
			TextView name = (TextView) view.findViewById(R.id.tvmyaddressitem);
			name.setPadding(10,0, 0, 0);
			String strName = getGroup(groupPosition).toString();
			String orgid = (String)getGroupOrgId(groupPosition);
			String itemType = this.getGroupItemType(groupPosition);
			name.setText(getGroup(groupPosition).toString());
			name.setTextSize(20);
			name.setTextColor(Color.BLACK);
			
			ImageView imgmyaddressitem = (ImageView) view.findViewById(R.id.imgmyaddressitem);
			// The tag is "orgid,name"; a null orgid becomes the text "null" through string
			// concatenation.
			imgmyaddressitem.setTag(orgid+","+strName);
			imgmyaddressitem.setOnClickListener(firstClickEvent);
		}else{
			view = inflate.inflate(R.layout.myaddress_item,null);
			TextView name = (TextView) view.findViewById(R.id.tvmyaddgname);
			name.setPadding(10, 0, 0, 0);
			String strName = getGroup(groupPosition).toString();
			String orgid = (String) getGroupOrgId(groupPosition);
			name.setText(getGroup(groupPosition).toString());
			name.setTextSize(20);
			name.setTextColor(Color.BLACK);
			
			ImageView imgmycol = (ImageView) view.findViewById(R.id.imgmycol);
			// Both icons carry the same "orgid,name" tag and share collectClickListener.
			imgmycol.setTag(orgid+","+strName);
			ImageView imgmysms = (ImageView) view.findViewById(R.id.imgmysms);
			imgmysms.setTag(orgid+","+strName);
			
			imgmysms.setOnClickListener(collectClickListener);
			imgmycol.setOnClickListener(collectClickListener);
		}
		// Group rows get the same fixed height as child rows, whichever layout was inflated.
		view.setLayoutParams(layoutParams);
		return view;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	@Override
	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}
	public String getGroupItemType(int groupPosition) {
		return treeNodes.get(groupPosition).itemtype;
	}
	public List<Object> getGroupChilds(int groupPosition) {
		return treeNodes.get(groupPosition).childs;
	}
	public Object getGroupOrgId(int groupPosition) {
		return treeNodes.get(groupPosition).orgid;
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
}
