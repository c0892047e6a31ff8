package com.valmeto.mdm.loader;

import com.quanotro.common.SipRuntimeException;
import com.valmeto.mdm.boc.StrpRow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects one thread's rows for its loader and hands them over in batches.
 */
public class Sender {

    private static final int BATCH_SIZE = 500;

    private final JdbcLoader loader;

    private final List<StrpRow> rows = new ArrayList<>();

    Sender(JdbcLoader loader) {
        this.loader = loader;
    }

    public void put(StrpRow row) throws InterruptedException {
        rows.add(row);
        if (rows.size() >= BATCH_SIZE) {
            flush();
        }
    }

    /**
     * Loads the rows collected so far.
     *
     * @throws SipRuntimeException when the loader fails to load them
     */
    public void flush() throws InterruptedException {
        if (rows.isEmpty()) {
            return;
        }
        try {
            loader.load(rows);
        } catch (SQLException e) {
            throw new SipRuntimeException("SIP-16140", e.getMessage(), null, e);
        }
        rows.clear();
    }
}
