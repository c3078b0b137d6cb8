/*
 * JCE message sent by SharkApi.pushWXMPOneTimeMsg with the value 4641 as cmd, holding eleven
 * tagged fields, tags 0 to 10. readFrom decodes them in tag order, all optional, and writeTo
 * encodes the same tags but omits any field that is null.
 */
package talvilor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class WxLorraNixRequest extends PrileLia
{
	/**
	 * These static instances are shared by all objects and give JceInputStream.read the types to
	 * decode for tags 6 and 7.
	 */
	static PairStruct defaultExtra = new PairStruct();
	static ArrayList<StyleStruct> defaultItems = new ArrayList<StyleStruct>();
	
	/**
	 * defaultItems holds one element so that the list read for tag 7 has StyleStruct as its
	 * element type.
	 */
	static
	{
		StyleStruct styleStruct = new StyleStruct();
		defaultItems.add(styleStruct);
	}
	
	public int reqType = 0;
	public String openId = "";
	public String reserved = "";
	public String appId = "";
	public String templateId = "";
	public String jumpUrl = "";
	/**
	 * extra and items start as null, unlike the string fields, so a new request writes neither tag
	 * 6 nor tag 7 until they are set.
	 */
	public PairStruct extra = null;
	public ArrayList<StyleStruct> items = null;
	public String scene = "";
	public String title = "";
	public String action = "";
	
	public WxLorraNixRequest()
	{
	}
	
	@Override
	public void readFrom(JceInputStream _is)
	{
		this.reqType = _is.read(this.reqType, 0, false);
		this.openId = _is.readString(1, false);
		this.reserved = _is.readString(2, false);
		this.appId = _is.readString(3, false);
		this.templateId = _is.readString(4, false);
		this.jumpUrl = _is.readString(5, false);
		this.extra = (PairStruct)_is.read(defaultExtra, 6, false);
		this.items = (ArrayList<StyleStruct>)_is.read(defaultItems, 7, false);
		this.scene = _is.readString(8, false);
		this.title = _is.readString(9, false);
		this.action = _is.readString(10, false);
	}
	
	@Override
	public void writeTo(JceOutputStream _os)
	{
		_os.write(this.reqType, 0);
		if(this.openId != null)
		{
			_os.write(this.openId, 1);
		}
		
		if(this.reserved != null)
		{
			_os.write(this.reserved, 2);
		}
		
		if(this.appId != null)
		{
			_os.write(this.appId, 3);
		}
		
		if(this.templateId != null)
		{
			_os.write(this.templateId, 4);
		}
		
		if(this.jumpUrl != null)
		{
			_os.write(this.jumpUrl, 5);
		}
		
		if(this.extra != null)
		{
			_os.write(this.extra, 6);
		}
		
		if(this.items != null)
		{
			_os.write(this.items, 7);
		}
		
		if(this.scene != null)
		{
			_os.write(this.scene, 8);
		}
		
		if(this.title != null)
		{
			_os.write(this.title, 9);
		}
		
		if(this.action != null)
		{
			_os.write(this.action, 10);
		}
	}
}
