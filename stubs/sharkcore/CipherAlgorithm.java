// Stand-in for sharkcore.CipherAlgorithm of the Shark network SDK (the maker's client for its own
// server; not served by any registry): the cipher the app hands the engine for its packets. The
// stand-in engine sends no packets, so it never calls it.
package sharkcore;

public interface CipherAlgorithm {

    byte[] encrypt(byte[] orignalData, byte[] key);

    byte[] decrypt(byte[] encData, byte[] key);

    byte[] sign(byte[] data, byte[] key);
}
