package com.quanotro.mrm.match.tokenize;

import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.valmeto.mdm.loadbalance.Job;
import com.valmeto.mdm.loadbalance.LoadBalancerFactory;
import com.valmeto.mdm.loadbalance.TaskManager;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.SSAData;
import com.quanotro.mrm.match.SSAMeta;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Tokenizes records of a base object: reads their rows from the match input tables of its match
 * metadata and hands them, in batches, to the TokenizeWorkers of a job of the database's load
 * balancer, one worker a queue; the workers build the records' match keys and write them through a
 * token loader into the match key table.
 */
public class TokenizeProducer {

    private static final Logger LOG = Logger.getLogger(TokenizeProducer.class);

    /** The records of a batch; a batch that is not full ends with an end-of-data record. */
    private static final int BATCH_SIZE = 100;

    private final ConnectionData connectionData;

    private final Connection connection;

    private final SSAMeta mmeta;

    private final List<BlockingQueue<SSAData[]>> queues = new ArrayList<>();

    /**
     * @param connection the connection the records are read on
     */
    public TokenizeProducer(ConnectionData connectionData, Connection connection, SSAMeta mmeta) {
        this.connectionData = connectionData;
        this.connection = connection;
        this.mmeta = mmeta;
    }

    public SSAMeta getmeta() {
        return mmeta;
    }

    public BlockingQueue<SSAData[]> getQueue(int worker) {
        return queues.get(worker);
    }

    /**
     * Tokenizes the records whose rowids the select gives into the load table.
     *
     * @param threads the workers asked of the load balancer
     * @return the records tokenized
     * @throws SipException SIP-16021 when a worker failed
     */
    public int tokenize(String recordSelect, String loadTable, int threads) throws Exception {
        TokenLoader loader = new JdbcTokenLoader(connectionData, loadTable);
        loader.start();
        Queue<TokenizeWorker> tasks = new ConcurrentLinkedQueue<>();
        List<TokenizeWorker> workers = new ArrayList<>();
        Job job = LoadBalancerFactory.getBalancer(connectionData.getDatabaseId()).create("TokenizeWorker",
                Math.max(1, threads), task -> ((TokenizeWorker) task).run(), new TaskManager() {
                    @Override
                    public Object getTask() {
                        return tasks.poll();
                    }

                    @Override
                    public boolean hasMoreTasks() {
                        return !tasks.isEmpty();
                    }
                });
        for (int i = 0; i < job.getThreadCount(); i++) {
            queues.add(new LinkedBlockingQueue<>());
        }
        job.start(workerId -> {
            TokenizeWorker worker = new TokenizeWorker(workerId, this, loader);
            synchronized (workers) {
                workers.add(worker);
            }
            tasks.add(worker);
        });
        int records;
        try {
            records = produce(recordSelect);
        } finally {
            for (BlockingQueue<SSAData[]> queue : queues) {
                queue.put(new SSAData[] {new SSAData()});
            }
            job.waitForCompletion();
            loader.close();
        }
        for (TokenizeWorker worker : workers) {
            if (worker.getFailureFlag()) {
                throw new SipException("SIP-16021", worker.getName(), null, worker.getFailureCause());
            }
        }
        LOG.info("Tokenized " + records + " records into " + loadTable);
        return records;
    }

    private int produce(String recordSelect) throws SQLException, SipException, InterruptedException {
        TokenizeTables tables = mmeta.getTokenizeTables();
        PreparedStatement[] children = new PreparedStatement[tables.getNumOfTables()];
        int count = 0;
        try (Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery(tables.getSelect(0) + " WHERE " + TokenizeTables.BASE_KEY
                        + " IN (" + recordSelect + ")" + tables.getOrderBy(0))) {
            for (int t = 1; t < children.length; t++) {
                children[t] = connection.prepareStatement(tables.getSelect(t) + tables.getWhere(t) + tables.getOrderBy(t));
            }
            SSAData[] batch = new SSAData[BATCH_SIZE];
            int filled = 0;
            int batches = 0;
            while (rs.next()) {
                TokenizeNode node = node(0, rs);
                if (mmeta.hasUserDefinedPopulations()) {
                    mmeta.checkConvertPopulation(node);
                }
                SSAData record = new SSAData(node.getRowId(), mmeta);
                record.addNode(node);
                addChildren(record, 0, node.getRowId(), children);
                batch[filled++] = record;
                if (filled == BATCH_SIZE) {
                    queues.get(batches++ % queues.size()).put(batch);
                    batch = new SSAData[BATCH_SIZE];
                    filled = 0;
                }
                count++;
            }
            if (filled > 0) {
                batch[filled] = new SSAData();
                queues.get(batches % queues.size()).put(batch);
            }
        } finally {
            for (PreparedStatement child : children) {
                if (child != null) {
                    child.close();
                }
            }
        }
        return count;
    }

    /**
     * Adds the rows of the table's child tables under the key, depth first; a child table without
     * rows adds its empty fields.
     */
    private void addChildren(SSAData record, int table, String key, PreparedStatement[] children)
            throws SQLException {
        TokenizeTables tables = mmeta.getTokenizeTables();
        for (int i = 0; i < tables.getNumberOfChildren(table); i++) {
            int child = tables.getChildTableNumber(table, i);
            List<TokenizeNode> nodes = new ArrayList<>();
            children[child].setString(1, key);
            try (ResultSet rs = children[child].executeQuery()) {
                while (rs.next()) {
                    nodes.add(node(child, rs));
                }
            }
            if (nodes.isEmpty()) {
                record.addNullData(mmeta.createNullData(child));
            }
            for (TokenizeNode node : nodes) {
                record.addNode(node);
                addChildren(record, child, node.getRowId(), children);
            }
        }
    }

    private TokenizeNode node(int table, ResultSet rs) throws SQLException {
        int key = mmeta.getTokenizeTables().getTableRowidColNum(table);
        String[] values = new String[key];
        for (int i = 0; i < key; i++) {
            values[i] = rs.getString(i + 1);
        }
        return new TokenizeNode(table, rs.getString(key + 1), values);
    }
}
