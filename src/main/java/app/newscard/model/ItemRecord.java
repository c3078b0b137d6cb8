/*
 * Plain holder for a record's name, url and count, with no behaviour.
 */
package app.newscard.model;

/*
 * @Description[中文描述]:记录基础对象
 */
public class ItemRecord {

    public String name;

    public String url;

    public int count;

}
