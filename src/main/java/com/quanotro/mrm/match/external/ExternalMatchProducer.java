/*
 * Reads every row of an external table in one query and turns each row into a match record through
 * SSAMeta. It packs the records into fixed-size batches on a bounded queue for ranger workers. The
 * run ends with one empty batch per consumer, which tells each worker to stop.
 */
package com.quanotro.mrm.match.external;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.valmeto.mdm.batch.common.BatchConnectionFactory;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.MatchProperties;
import com.quanotro.mrm.match.ProducerInterface;
import com.quanotro.mrm.match.RangerNodeTransport;
import com.quanotro.mrm.match.SSAMeta;
import com.quanotro.mrm.util.threads.MatchThread;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Reads the records of an external table (its EXTERNAL_ROWID_OBJECT and a column for each match
 * column of the base object) as match records for the ranger workers, in batches, and ends with an
 * empty batch for each worker.
 */
public class ExternalMatchProducer extends MatchThread implements ProducerInterface {

    /**
     * The queue is bounded, so put blocks while it is full and reading waits until the workers
     * catch up.
     */
    private final BlockingQueue<RangerNodeTransport> queue = new ArrayBlockingQueue<>(MatchProperties.getQueueLength());

    private final ConnectionData connectionData;

    private final String externalTable;

    private final SSAMeta mmeta;

    private final int consumers;

    /**
     * Counts the rows read so far, one per record added, and feeds the status string.
     */
    private int candidates;

    public ExternalMatchProducer(ConnectionData connectionData, String externalTable, SSAMeta mmeta, int consumers) {
        setName("ExternalMatchProducer");
        this.connectionData = connectionData;
        this.externalTable = externalTable;
        this.mmeta = mmeta;
        this.consumers = consumers;
    }

    @Override
    public BlockingQueue<RangerNodeTransport> getQueue() {
        return queue;
    }

    public int getMatchCandidates() {
        return candidates;
    }

    @Override
    public void realRun() throws InterruptedException, SipException {
        int batch = MatchProperties.getRangerProducerToRangerWorkerBuffer();
        // Pads integers to at least three digits, e.g. 7 becomes "007", for the match records
        // built from each row.
        DecimalFormat lengthFormat = new DecimalFormat("000");
        try (Connection connection = BatchConnectionFactory.createConnection(connectionData.getDatabaseId());
                Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery("SELECT * FROM " + externalTable)) {
            // The column layout comes from the result set once, before the first row, and is
            // reused for every record.
            int[] layout = mmeta.mapExternalData(rs);
            RangerNodeTransport transport = new RangerNodeTransport(batch);
            while (rs.next()) {
                transport.add(mmeta.createExternalMatchRecord(rs, layout, lengthFormat));
                candidates++;
                // A full batch is queued and a fresh one started, so each queued batch holds
                // exactly batch records except possibly the last.
                if (transport.isFull()) {
                    queue.put(transport);
                    transport = new RangerNodeTransport(batch);
                }
            }
            // Queues the final partial batch. It is skipped when empty, because an empty batch
            // would read as an end marker.
            if (!transport.isEmpty()) {
                queue.put(transport);
            }
        } catch (SQLException e) {
            // Database errors become SIP-16140, SipException passes through unchanged, and any
            // other exception is wrapped as SIP-16287.
            throw new SipException("SIP-16140", e.getLocalizedMessage(), null, e);
        } catch (SipException e) {
            throw e;
        } catch (Exception e) {
            throw new SipException("SIP-16287", null, null, e);
        } finally {
            // This runs in finally, so every consumer gets its empty end batch even when reading
            // fails. With 3 consumers, 3 empty batches are queued.
            for (int i = 0; i < consumers; i++) {
                queue.put(new RangerNodeTransport());
            }
        }
    }

    @Override
    protected String getStatusString() {
        return "External records read: " + candidates;
    }

    @Override
    protected String getPerfString() {
        return "";
    }
}
