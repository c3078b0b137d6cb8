/*
 * Serialises an order record of thirteen required fields under tags 0 to 12, mixing strings and
 * ints, followed by an optional IntTriple under tag 13. writeTo and readFrom walk the tags in the
 * same ascending order. Only the nested cost is null-checked on write and optional on read.
 */
package app.jce;

public final class OrderInfo extends com.qq.taf.jce.PrileLia {

    public String orderId = "";
    public String productId = "";
    public String sku = "";
    public int quantity = 0;
    public String title = "";
    public String description = "";
    public int price = 0;
    public int discount = 0;
    public String currency = "";
    public String payer = "";
    public String receiver = "";
    public String address = "";
    public String note = "";
    public IntTriple cost = null;

    static IntTriple defaultCost;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.orderId, 0);
        output.write(this.productId, 1);
        output.write(this.sku, 2);
        output.write(this.quantity, 3);
        output.write(this.title, 4);
        output.write(this.description, 5);
        output.write(this.price, 6);
        output.write(this.discount, 7);
        output.write(this.currency, 8);
        output.write(this.payer, 9);
        output.write(this.receiver, 10);
        output.write(this.address, 11);
        output.write(this.note, 12);
        // cost is the one field allowed to be null. When it is null, tag 13 is left out and
        // readFrom accepts the gap.
        if (this.cost != null) {
            output.write(this.cost, 13);
        }
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.orderId = input.readString(0, true);
        this.productId = input.readString(1, true);
        this.sku = input.readString(2, true);
        this.quantity = input.read(this.quantity, 3, true);
        this.title = input.readString(4, true);
        this.description = input.readString(5, true);
        this.price = input.read(this.price, 6, true);
        this.discount = input.read(this.discount, 7, true);
        this.currency = input.readString(8, true);
        this.payer = input.readString(9, true);
        this.receiver = input.readString(10, true);
        this.address = input.readString(11, true);
        this.note = input.readString(12, true);
        // The IntTriple template is created on the first read and shared across instances; it
        // names the struct type to decode at tag 13, whose nested fields then use tags 1 to 3.
        if (defaultCost == null) {
            defaultCost = new IntTriple();
        }
        this.cost = (IntTriple) input.read(defaultCost, 13, false);
    }
}
