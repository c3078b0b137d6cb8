/*
 * Holds a list of EventRecord objects and carries it through the Jce stream format under field tag
 * 0. writeTo and readFrom are paired, and equals compares only the list.
 */
package eventrecord;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * 事件数据包
 */
public final class EventRecordPackage extends PrileLia implements Cloneable
{
	/**
	 * 事件列表
	 */
	public ArrayList<EventRecord> list = null;

	public final String className()
	{
		return "eventrecord.EventRecordPackage";
	}

	public final String fullClassName()
	{
		return "eventrecord.EventRecordPackage";
	}

	public EventRecordPackage()
	{

		// The field is still null here, so the list starts out null.
		this.setList(this.list);
	}

	public EventRecordPackage(ArrayList<EventRecord> l)
	{

		this.setList(l);
	}

	public final ArrayList<EventRecord> getList()
	{
		return this.list;
	}

	public final void setList(final ArrayList<EventRecord> list)
	{
		this.list = list;
	}

	@Override
	public final boolean equals(final Object oo)
	{
		if (!(oo instanceof EventRecordPackage))
		{
			return false;
		}
		EventRecordPackage o = (EventRecordPackage) oo;
		return (JceUtil.equals(this.list, o.list));
	}

	@Override
	public final int hashCode()
	{
		try
		{
			throw new Exception("Need define key first!");
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public final Object clone()
	{
		Object o = null;
		try
		{
			o = super.clone();
		} catch (CloneNotSupportedException ex)
		{
			// If cloning is refused, o stays null and null is returned when assertions are off.
			assert false;
		}
		return o;
	}

	@Override
	public final void writeTo(JceOutputStream _os)
	{
		// Tag 0 must match the tag that readFrom reads.
		_os.write(this.list, 0);

	}

	static volatile ArrayList<EventRecord> cache_list;

	@Override
	public final void readFrom(JceInputStream _is)
	{
		// 首次读取时创建元素类型模板
		if (cache_list == null)
		{
			ArrayList<EventRecord> template = new ArrayList<EventRecord>();
			EventRecord vListElementEventRecord = new EventRecord();
			template.add(vListElementEventRecord);
			// The volatile field makes the finished template visible to other threads, and any
			// template that gets built works.
			cache_list = template;
		}

		// The true flag marks tag 0 as required, and the template's single element gives the
		// element type.
		this.setList((ArrayList<EventRecord>) _is
				.read((Object) cache_list, 0, true));
	}

	@Override
	public final void display(StringBuilder _os, int _level)
	{
		JceDisplayer vds = new JceDisplayer(_os, _level);
		vds.display(this.list, "list");

	}

}
