/*
 * Draws a horizontal row of numbered step nodes joined by short lines, to show progress through a
 * multi-step flow. Callers set the step count and line width through the chained setters, then
 * call build, which creates the nodes and fills nodeViews. The selection methods read nodeViews,
 * so build must run before any of them. Each node after the first carries the line to its left in
 * its R.id.stepLineTag tag, which lets the selection methods recolour a node and its line
 * together.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import common.display.ScreenUtil;
import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 步骤导航View
 *
 */
public class StepNavView extends FrameLayout {

    /**
     * Line length comes from the design-width conversion, while line thickness and node size are
     * in dp. Nodes are 24dp squares and lines are 2dp thick.
     */
    private static final int DEFAULT_LINE_WIDTH = ScreenUtil.designWidthToPx(80.0F);
    private int lineWidth = DEFAULT_LINE_WIDTH;
    private int lineHeight = ScreenUtil.dpToPx(2.0F);

    private int nodeWidth = ScreenUtil.dpToPx(24.0F);
    private int nodeHeight = ScreenUtil.dpToPx(24.0F);

    // 总步骤数量
    private int stepCount = 5;
    // 导航条目的容器
    private LinearLayout container;
    // 导航节点的View
    private List<View> nodeViews;
    private Context context;

    public StepNavView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public StepNavView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Values of zero or below are ignored and the previous count stays (5 by default). Returns
     * this so calls can be chained before build.
     */
    public StepNavView setStepCount(int stepCount) {
        if (stepCount > 0) {
            this.stepCount = stepCount;
        }
        return this;
    }

    /**
     * Same rule as setStepCount: non-positive widths are ignored. The width only affects lines
     * created by a later build.
     */
    public StepNavView setLineWidth(int lineWidth) {
        if (lineWidth > 0) {
            this.lineWidth = lineWidth;
        }
        return this;
    }

    /**
     * Starts a fresh nodeViews list and container on each call. For n steps it adds 2n-1 children
     * in the order node, line, node; for example, 3 steps give node 1, line, node 2, line, node 3.
     */
    public void build() {
        nodeViews = new ArrayList<>();

        // 最外层的容器
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // 节点的垂直居中
        container.setGravity(Gravity.CENTER_VERTICAL);

        if (stepCount > 0) {
            // One LayoutParams object per kind is shared by every line and every node, so all
            // lines and all nodes get the same size.
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(lineWidth, lineHeight);
            LinearLayout.LayoutParams nodeParams = new LinearLayout.LayoutParams(nodeWidth, nodeHeight);

            for (int i = 0; i < stepCount; i++) {
                View node = createNodeView(i);
                node.setTag(R.id.stepIndexTag, i);

                // 不是第一个节点时，前面加一条线
                if (i > 0) {
                    View line = createLineView();
                    container.addView(line, lineParams);
                    // The line is added before its node so it sits to the node's left, and it is
                    // stored on that node for later recolouring. The first node gets no tag and so
                    // has no line.
                    node.setTag(R.id.stepLineTag, line);
                }

                container.addView(node, nodeParams);
                nodeViews.add(node);
            }
        }

        this.addView(container);
    }

    /**
     * 设置每一个节点的状态
     * 在选择时，线条和每一个圆点都应是同样的颜色
     *
     * @param position 已经完成的节点
     */
    public void setSelectIndex(int position) {
        // Fills the row up to position. With 5 steps and position 2, nodes 0 to 2 and the lines
        // before nodes 1 and 2 become selected, while nodes 3 and 4 and their lines revert. A
        // position past the last node changes nothing, and -1 resets every node and line.
        if (position > nodeViews.size() - 1) {
            return;
        }
        for ( int i = 0; i < nodeViews.size(); i++ ) {
            if ( i <= position ) {
                setNodeSelected(i);
            } else {
                setNodeUnselected(i);
            }
        }
    }

    /**
     * 仅仅设置节点的状态
     * 不设置线条的状态
     * @param position 选择的节点
     */
    public void setSelectIndexNotLine(int position) {
        if (position > nodeViews.size() - 1) {
            return;
        }
        for ( int i = 0; i < nodeViews.size(); i++ ) {
            // Unlike setSelectIndex, only the node at position is highlighted and all others
            // reset. Lines keep whatever colour they already had.
            if ( i == position ) {
                setNodeSelectedNotLine(i);
            } else {
                setNodeUnselectedNotLine(i);
            }
        }
    }

    /**
     * 单独设置节点为选中状态
     * 如果该节点不是第一个节点，那么前面的线条也设为选中状态
     *
     * @param position node position
     */
    public void setNodeSelected(int position) {
        if (position > nodeViews.size() - 1) {
            return;
        }
        View selectedNode = nodeViews.get(position);
        selectedNode.setBackgroundResource(R.drawable.stepNodeSelected);

        // The tag is null for the first node, so only nodes that have a preceding line recolour
        // one.
        if (selectedNode.getTag(R.id.stepLineTag) != null) {
            ((View)selectedNode.getTag(R.id.stepLineTag)).setBackgroundColor(0xFF2289FF);
        }
    }

    /**
     * 单独设置节点为未选中状态
     * 如果该节点不是第一个节点，那么前面的线条也设为未选中状态
     *
     * @param position node position
     */
    public void setNodeUnselected(int position) {
        if (position > nodeViews.size() - 1) {
            return;
        }
        View unSelectedNode = nodeViews.get(position);
        unSelectedNode.setBackgroundResource(R.drawable.stepNodeNormal);

        // Uses the same grey as createLineView, so a reset line matches a freshly built one.
        if (unSelectedNode.getTag(R.id.stepLineTag) != null) {
            ((View)unSelectedNode.getTag(R.id.stepLineTag)).setBackgroundColor(0xFFD5D5D5);
        }
    }

    /**
     * 设置节点状态
     * @param position 选择的节点
     */
    public void setNodeSelectedNotLine(int position) {
        if (position > nodeViews.size() - 1) {
            return;
        }
        View selectedNode = nodeViews.get(position);
        selectedNode.setBackgroundResource(R.drawable.stepNodeSelected);
    }

    /**
     * 设置节点的状态
     * @param position 选择的节点
     */
    public void setNodeUnselectedNotLine(int position) {
        if (position > nodeViews.size() - 1) {
            return;
        }
        View selectedNode = nodeViews.get(position);
        selectedNode.setBackgroundResource(R.drawable.stepNodeNormal);
    }

    private View createNodeView(int position) {
        TextView node = new TextView(context);
        // New nodes start with the normal drawable, the same state setNodeUnselected applies.
        node.setBackgroundResource(R.drawable.stepNodeNormal);
        node.setTextColor(Color.WHITE);
        node.setTextSize(14);
        // Labels are one-based, so index 0 shows 1.
        node.setText("" + Integer.toString(position + 1));
        node.setGravity(Gravity.CENTER);
        return node;
    }

    private View createLineView() {
        View lineView = new View(context);
        lineView.setBackgroundColor(0xFFD5D5D5);
        return lineView;
    }
}
