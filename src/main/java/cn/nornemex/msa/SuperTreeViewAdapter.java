/*
 * Shows a two-level expandable list whose groups are SuperTreeNode entries and whose every child
 * row is itself a nested ExpandableListView driven by a TreeViewAdapter holding a single TreeNode.
 * Callers fill the tree through UpdateTreeNode, which keeps the given list rather than copying it,
 * so later edits to that list appear on the next redraw. The two click listeners passed to the
 * constructor are handed to each nested TreeViewAdapter, and the first is also set on the group
 * icon. Row heights come from TreeViewAdapter.ItemHeight, and each nested list resizes itself as
 * it expands or collapses so its rows fit inside the outer list.
 */
package cn.nornemex.msa;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义可扩展的多级树结构的Adapter
 */
public class SuperTreeViewAdapter extends BaseExpandableListAdapter {
	
	/**
	 * parent's toString becomes the group label and orgid goes into the group icon's tag. childs
	 * holds the nodes shown as nested lists.
	 */
	public static class SuperTreeNode{
		public Object parent;
		public List<TreeViewAdapter.TreeNode> childs = new ArrayList<TreeViewAdapter.TreeNode>();
		public String itemtype;
		public String orgid;
		public String pid;
	}
	private List<SuperTreeNode> superTreeNodes = new ArrayList<SuperTreeNode>();
	private Context parentContext;
	private View.OnClickListener onClickListener;
	private View.OnClickListener collectClickListener;
	/**
	 * The height is read from the static ItemHeight once, when the adapter is built, so later
	 * changes to ItemHeight do not reach this instance's group rows.
	 */
	AbsListView.LayoutParams layoutParams =new AbsListView.LayoutParams(
            AbsListView.LayoutParams.FILL_PARENT, 
            TreeViewAdapter.ItemHeight);
	/**
	 * With this constructor both listeners stay null, so group icons and nested rows get no click
	 * handler.
	 */
	public SuperTreeViewAdapter(Context view) {
		parentContext = view;
	}
	public SuperTreeViewAdapter(Context view,View.OnClickListener onClickListener,View.OnClickListener firstClickListener) {
		parentContext = view;
		this.onClickListener  = onClickListener;
		this.collectClickListener  = firstClickListener;
	}
	/**
	 * 获取treeNode
	 */
	public List<SuperTreeNode> GetTreeNode() {
		return superTreeNodes;
	}
	/**
	 * 设置treeNode
	 */
	public void UpdateTreeNode(List<SuperTreeNode> treeNode) {
		superTreeNodes = treeNode;
	}
	/**
	 * 清空treeNode
	 */
	public void RemoveAll() {
		// Clears whichever list is currently held, which may be the caller's own list passed to
		// UpdateTreeNode.
		superTreeNodes.clear();
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return superTreeNodes.get(groupPosition).childs.get(childPosition);
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		return superTreeNodes.get(groupPosition).childs.size();
	}
    /** 
     * 设置现在显示的Tree组件的属性 
     */  
    public ExpandableListView getExpandableListView() {  
        // A new nested list starts one item tall, enough for its single collapsed group row.
        android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(  
                AbsListView.LayoutParams.FILL_PARENT,  
                TreeViewAdapter.ItemHeight);  
        ExpandableListView superTreeView = new ExpandableListView(this.parentContext);  
        superTreeView.setLayoutParams(lp);  
        return superTreeView;  
    }  
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// 让子view显示树形结构
		final ExpandableListView treeView = getExpandableListView();
		treeView.setChildIndicator(null);
		treeView.setGroupIndicator(null);
		// Padding 0 is passed, and the nested adapter gets the same two listeners this adapter
		// holds.
		TreeViewAdapter treeViewAdapter = new TreeViewAdapter(this.parentContext,0,this.onClickListener,this.collectClickListener);
		List<TreeViewAdapter.TreeNode> tmp = treeViewAdapter.GetTreeNode();
		final TreeViewAdapter.TreeNode treeNode = (TreeViewAdapter.TreeNode) getChild(groupPosition,childPosition);
		// The nested adapter shows exactly one group, the TreeNode at this child position.
		tmp.add(treeNode);
		treeViewAdapter.UpdateTreeNode(tmp);
		treeView.setAdapter(treeViewAdapter);
		treeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
		    @Override
		    public void onGroupExpand(int groupPosition) {
		    	// Extra pixels grow with the child count so the expanded nested list is tall
		    	// enough. Example with ItemHeight 80 and 12 children: pleng is 15, and the height
		    	// becomes 80 * (12 + 1) + 15 = 1055, where the +1 covers the group row itself.
		    	int sizes =treeNode.childs.size();
                int pleng = 0;
		    	if(sizes<5){
		    		pleng=0;
		    	}else if(sizes <10){
		    		pleng=7;
		    	}else if(sizes <15){
		    		pleng=15;
		    	}else if(sizes <20){
		    		pleng=20;
		    	}else{
		    		pleng=30;
		    	}
		    	android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(  
		                AbsListView.LayoutParams.FILL_PARENT,  
		                TreeViewAdapter.ItemHeight *(treeNode.childs.size()+1)+pleng);  
		          treeView.setLayoutParams(lp);
		    }
		});  
		treeView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Collapsing shrinks the nested list back to one row so the outer list leaves no
				// empty gap.
				android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(  
		                AbsListView.LayoutParams.FILL_PARENT,  
		                TreeViewAdapter.ItemHeight);  
		          treeView.setLayoutParams(lp);  
			}
		});
		return treeView;
	}
	
	
	// 取得显示给定分组的视图
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		LayoutInflater inflate = LayoutInflater.from(parentContext);
		View view = inflate.inflate(R.layout.addressthreegroup_item, null);
		view.setLayoutParams(layoutParams);
		ImageView mgroupimage = (ImageView) view.findViewById(R.id.imgIndicator);
		// Expanded groups show lt_norml2 and collapsed ones lt_open2.
		mgroupimage.setImageResource(R.drawable.lt_norml2);
		if(!isExpanded){
			mgroupimage.setImageResource(R.drawable.lt_open2);
		}
		TextView name = (TextView) view.findViewById(R.id.tvmyaddressitem);
		name.setPadding(10,0, 0, 0);
		String strName = getGroup(groupPosition).toString();
		String orgname = (String)getGroupOrgid(groupPosition);
		name.setText(strName);
		name.setTextSize(20);
		name.setTextColor(Color.BLACK);
		ImageView imgmyaddressitem = (ImageView) view.findViewById(R.id.imgmyaddressitem);
		// The tag is "orgid,name" so onClickListener can tell groups apart. The icon is invisible
		// but still carries the listener.
		imgmyaddressitem.setTag(orgname+","+strName);
		imgmyaddressitem.setVisibility(View.INVISIBLE);
		imgmyaddressitem.setOnClickListener(onClickListener);
		return view;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	@Override
	public Object getGroup(int groupPosition) {
		return superTreeNodes.get(groupPosition).parent;
	}
	public Object getGroupOrgid(int groupPosition) {
		return superTreeNodes.get(groupPosition).orgid;
	}
	@Override
	public int getGroupCount() {
		return superTreeNodes.size();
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
