/*
 * Shows a horizontal row of numbered step circles joined by short lines, used as a progress
 * indicator. Chained setters set the node count and line width, build creates the row, and the
 * select methods then switch node backgrounds and line colors by index.
 */
package com.tencent.belnonor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;
import com.tencent.belnonor.ui.R;

import java.util.ArrayList;
import java.util.List;

public class StepNavView extends FrameLayout {
	
	private static final int defaultLineWidth = DisplayUtil.scaledDpToPx(80);
	
	private int lineWidth = defaultLineWidth;
	private int lineHeight = DisplayUtil.dpToPx(2);
	private int nodeWidth = DisplayUtil.dpToPx(24);
	private int nodeHeight = DisplayUtil.dpToPx(24);
	private int nodeCount = 5;
	
	private Context context;
	private LinearLayout container;
	private List<View> nodes;

	public StepNavView(Context context) {
		this(context, null);
	}

	public StepNavView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public StepNavView setNodeCount(int count){
		if(count>0){
			nodeCount = count;
		}
		return this;
	}
	
	public StepNavView setLineWidth(int with){
		if(with>0){
			lineWidth = with;
		}
		return this;
	}
	
	/**
	 * 开启view的构建
	 */
	public void build(){
		nodes = new ArrayList<>();
		
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		
		if(nodeCount>0){
			LinearLayout.LayoutParams lineP = new LinearLayout.LayoutParams(lineWidth, lineHeight);
			LinearLayout.LayoutParams nodeP = new LinearLayout.LayoutParams(nodeWidth, nodeHeight);
			// For n nodes the row holds n-1 lines, in the order node 0, line, node 1, line, and so
			// on.
			for(int i=0; i<nodeCount; i++){
				View node = createNodeView(i);
				node.setTag(R.id.step_node_index, i);
				
				//在节点index>0的时候需要添加分割线，并且把后边节点的tag指向前面节点的分割线
				if(i>0){
					View line = createLineView();
					container.addView(line, lineP);
					
					// This lets setNodeSelected(i) also color the line joining node i-1 to node i;
					// node 0 has no line tag.
					node.setTag(R.id.step_node_line, line);
				}
				container.addView(node, nodeP);
				
				nodes.add(node);
			}
		}
		addView(container);
	}
	
	/**
	 * 设置选中节点index==, 选中节点以前的都选中，选中节点以后的都不选中
	 * @param index
	 */
	public void setSelectIndex(int index){
		// build must have run first, since nodes is created there. Indexes past the last node are
		// ignored, and a negative index leaves every node unselected. With 5 nodes,
		// setSelectIndex(2) selects nodes 0 to 2 and the lines before nodes 1 and 2, and resets
		// nodes 3 and 4 and their lines.
		if(index>nodes.size()-1){
			return;
		}
		for(int i=0; i<nodes.size(); i++){
			if(i<=index){
				setNodeSelected(i);
			}else{
				setNodeUnselected(i);
			}
		}
	}

	/**
	 * 设置节点被选中
	 * @param index 节点位置
	 */
	public void setNodeSelected(int index) {
		// Only an index above the last is checked; the caller must keep it at 0 or more.
		if(index>nodes.size()-1){
			return;
		}
		View node = nodes.get(index);
		node.setBackgroundResource(R.drawable.step_node_selected);

		if (node.getTag(R.id.step_node_line) != null) {
			((View) node.getTag(R.id.step_node_line)).setBackgroundColor(0xff2289ff);
		}
		;
	}
	
	/**
	 * 设置节点未被选中
	 * @param index 节点位置
	 */
	public void setNodeUnselected(int index) {
		if(index>nodes.size()-1){
			return;
		}
		View node = nodes.get(index);
		node.setBackgroundResource(R.drawable.step_node_normal);

		if (node.getTag(R.id.step_node_line) != null) {
			((View) node.getTag(R.id.step_node_line)).setBackgroundColor(0xffd5d5d5);
		};
	}
	
	private View createNodeView(int index){
		TextView node = new TextView(context);
		node.setBackgroundResource(R.drawable.step_node_normal);
		node.setTextColor(0xffffffff);
		node.setTextSize(14);
		// Labels count from 1, so node index 0 shows "1".
		node.setText(""+Integer.toString(index+1));
		node.setGravity(Gravity.CENTER);
		
		return node;
	}
	
	private View createLineView(){
		View line = new View(context);
		line.setBackgroundColor(0xffd5d5d5);
		return line;
	}

}
