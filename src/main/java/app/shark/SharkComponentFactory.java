package app.shark;

import sharkcore.CipherAlgorithm;
import sharkcore.CodecImpl;

/**
 * 提供Shark引擎需要的组件: the thread component that runs the engine's tasks and the cipher of
 * its packets.
 */
public class SharkComponentFactory {

    /**
     * A new thread component over the shared background executor.
     */
    public CodecImpl createThreadComponent() {
        return new ThreadExecutor();
    }

    /**
     * The cipher of the engine's packets.
     */
    public CipherAlgorithm getCipherAlgorithm() {
        return CryptoProvider.getInstance();
    }
}
