/*
 * Pairs a card item with an integer position.
 */
package recommend.model;

/**
 * 代表一个卡片（可以访问的卡片）
 * 
 */
public class Slot {

    public int                  position;

    public CardItem             item;
}
