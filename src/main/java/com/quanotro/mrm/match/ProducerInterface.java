package com.quanotro.mrm.match;

import java.util.concurrent.BlockingQueue;

/**
 * The reader of the records a match searches for, which the ranger workers take from its queue.
 */
public interface ProducerInterface {

    BlockingQueue<RangerNodeTransport> getQueue();
}
