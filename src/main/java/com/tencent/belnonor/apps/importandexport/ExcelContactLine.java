package com.tencent.belnonor.apps.importandexport;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact read from a row of the import template (or from a vCard entry), one field per
 * template column. The list fields collect every column of that kind; the others keep one value.
 */
public class ExcelContactLine {
	/** 姓 */
	public String a;
	/** 名 */
	public String b;
	/** 昵称 */
	public String c;
	/** QQ */
	public String d;
	/** 手机 */
	public List<String> e = new ArrayList<String>();
	/** 工作手机 */
	public String f;
	/** 其他手机 */
	public List<String> g = new ArrayList<String>();
	/** 住宅电话 */
	public List<String> h = new ArrayList<String>();
	/** 工作电话 */
	public String i;
	/** 其他电话 */
	public String j;
	/** 住宅传真 */
	public String k;
	/** 工作传真 */
	public String l;
	/** 公司 */
	public String m;
	/** 住宅地址 */
	public String n;
	/** 工作地址 */
	public String o;
	/** 其他地址 */
	public String p;
	/** 备注 */
	public String q;
	/** 邮箱 */
	public List<String> r = new ArrayList<String>();
	/** 住宅邮箱 */
	public String s;
	/** 工作邮箱 */
	public String t;
	/** 网址 */
	public String u;
	/** 住宅网址 */
	public String v;
	/** 工作网址 */
	public String w;
	/** 生日 */
	public String x;
	/** 职务 */
	public String y;
}
