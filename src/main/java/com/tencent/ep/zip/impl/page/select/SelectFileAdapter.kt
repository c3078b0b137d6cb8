package com.tencent.ep.zip.impl.page.select

import android.content.Context
import android.text.format.DateFormat
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.belnonor.R
import selectmodel.SelectFileModel

/**
 * Rows of the file picker: name, size and date, and a mark on the selected row.
 */
class SelectFileAdapter(private val context: Context) : RecyclerView.Adapter<SelectFileAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(pos: Int)
    }

    private var items: List<SelectFileModel.FileItem> = emptyList()
    private var selectedPosition = -1
    private var listener: OnItemClickListener? = null

    fun setData(list: List<SelectFileModel.FileItem>) {
        items = list
        notifyDataSetChanged()
    }

    fun setSelectedPosition(pos: Int) {
        val old = selectedPosition
        selectedPosition = pos
        if (old in items.indices) notifyItemChanged(old)
        if (pos in items.indices) notifyItemChanged(pos)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.epzip_select_file_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.info.text = Formatter.formatFileSize(context, item.size) + "  " +
            DateFormat.format("yyyy-MM-dd HH:mm", item.modified)
        holder.check.setImageResource(
            if (position == selectedPosition) R.drawable.epzip_indicator_selected_bg
            else R.drawable.epzip_indicator_normal_bg
        )
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = items.size

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.epzip_file_name)
        val info: TextView = itemView.findViewById(R.id.epzip_file_info)
        val check: ImageView = itemView.findViewById(R.id.epzip_file_check)
    }
}
