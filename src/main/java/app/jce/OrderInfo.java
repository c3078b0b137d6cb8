package app.jce;

/**
 * Numbers 0 to 12 are unguarded on write and read with true; only cost, number 13, is optional.
 */
public final class OrderInfo extends com.b.b.a.f_2 {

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
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.orderId, 0);
        output.a(this.productId, 1);
        output.a(this.sku, 2);
        output.a(this.quantity, 3);
        output.a(this.title, 4);
        output.a(this.description, 5);
        output.a(this.price, 6);
        output.a(this.discount, 7);
        output.a(this.currency, 8);
        output.a(this.payer, 9);
        output.a(this.receiver, 10);
        output.a(this.address, 11);
        output.a(this.note, 12);
        // A null cost is skipped, and readFrom matches this with false for number 13.
        if (this.cost != null) {
            output.a(this.cost, 13);
        }
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.orderId = input.a(0, true);
        this.productId = input.a(1, true);
        this.sku = input.a(2, true);
        this.quantity = input.a(this.quantity, 3, true);
        this.title = input.a(4, true);
        this.description = input.a(5, true);
        this.price = input.a(this.price, 6, true);
        this.discount = input.a(this.discount, 7, true);
        this.currency = input.a(8, true);
        this.payer = input.a(9, true);
        this.receiver = input.a(10, true);
        this.address = input.a(11, true);
        this.note = input.a(12, true);
        // The IntTriple template is built on the first read and shared by every later one.
        if (defaultCost == null) {
            defaultCost = new IntTriple();
        }
        this.cost = (IntTriple) input.a(defaultCost, 13, false);
    }
}
