package com.quanotro.mrm.match.tokenize;

import com.quanotro.mrm.match.SSAData;

/**
 * Writes the match keys of tokenized records to their table; each worker thread puts the batches it
 * tokenized and flushes them when it ends.
 */
abstract class TokenLoader {

    abstract void start() throws Exception;

    abstract void put(SSAData[] data) throws InterruptedException;

    abstract void flush() throws InterruptedException;

    abstract void close() throws Exception;
}
