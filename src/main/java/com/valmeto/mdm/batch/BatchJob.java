package com.valmeto.mdm.batch;

import com.torsanor.cmx.server.Initialization;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.batch.JobRunStatus;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.util.AppProperties;
import com.valmeto.mdm.batch.smartsearch.DrivingTableBuilderElastic;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.jobcontrol.JobControl;
import com.valmeto.mdm.jobcontrol.JobType;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.cmxma.Match;
import com.quanotro.mrm.match.cmxma.MatchAndMerge;
import com.quanotro.mrm.match.cmxma.VerifyNeedToStrip;
import com.quanotro.mrm.match.cmxma.support.CmxmaBase;
import com.quanotro.mrm.match.external.ExternalMatch;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.io.File;
import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The batch job command: runs the batch job of a JobType code on a base object of an ORS that the
 * master database of the server settings (cmxserver.properties, read as the hub server's start
 * reads them) registers. The job's run is recorded in the ORS's job control tables; the command
 * logs its result and exits 0, or 1 with its error. Jobs: N, match tokenization (VerifyNeedToStrip);
 * SR, initial smart-search re-index (the driving table of DrivingTableBuilderElastic); M, match and
 * Z, match analyze (Match); B, match and merge (MatchAndMerge); E, external match (ExternalMatch) of
 * the records of the base object's table _EMI into its table _EMO. The match jobs take the name of a
 * rule set, else the default one.
 * <p>
 * Usage: BatchJob JOB_CODE BASE_OBJECT ORS_ID [RULE_SET]
 */
public final class BatchJob {

    private static final Logger LOG = Logger.getLogger(BatchJob.class);

    /** The records of a block of a smart-search driving table. */
    private static final int SMART_SEARCH_BLOCK_SIZE = 1000;

    private static final List<String> MATCH_JOBS = Arrays.asList(JobType.MATCH, JobType.MATCH_ANALYZE,
            JobType.MATCH_AND_MERGE, JobType.EXTERNAL_MATCH);

    private BatchJob() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3 && args.length != 4) {
            System.err.println("Usage: BatchJob JOB_CODE BASE_OBJECT ORS_ID [RULE_SET]");
            System.exit(1);
        }
        AppProperties settings = AppProperties.getInstance();
        if (settings.getProperty("cmx.server.masterdatabase.url") == null) {
            settings.load();
        }
        Initialization.bindDataSources(settings);
        System.exit(run(args[0], args[1], args[2], args.length == 4 ? args[3] : null));
    }

    /**
     * Runs the job on the data sources the start binds.
     *
     * @return 0 when the job succeeded, else 1
     */
    public static int run(String jobCode, String baseObjectName, String orsId) {
        return run(jobCode, baseObjectName, orsId, null);
    }

    /**
     * Runs the job with the rule set, for a match job (null for the default rule set).
     */
    public static int run(String jobCode, String baseObjectName, String orsId, String ruleSetName) {
        try {
            boolean smartSearch = JobType.INITIAL_SMART_SEARCH_REINDEX.equals(jobCode);
            if (!JobType.MATCH_TOKENIZATION.equals(jobCode) && !smartSearch && !MATCH_JOBS.contains(jobCode)) {
                throw new IllegalArgumentException("Unknown batch job code " + jobCode + "; the command runs "
                        + JobType.MATCH_TOKENIZATION + ", " + JobType.INITIAL_SMART_SEARCH_REINDEX + " and " + MATCH_JOBS);
            }
            ConnectionData connectionData = ReposDatabase.getDatabase(orsId).getConnection();
            MrmRepository repository = MetaDataUtils.getMrmRepository(connectionData);
            MrmBaseObject baseObject = repository.findBaseObjectByName(baseObjectName);
            if (baseObject == null) {
                throw new SipException("SIP-16065", baseObjectName, "no base object of " + orsId, null);
            }
            String user = System.getProperty("user.name");
            String port = AppProperties.getInstance().getProperty(Initialization.SOAP_PORT);
            String serverUrl = port == null ? null : "http://localhost:" + port.trim() + "/cmx";
            File tempBase = new File(System.getProperty("java.io.tmpdir"), "cmx-" + orsId + "-" + jobCode);
            if (MATCH_JOBS.contains(jobCode)) {
                return runMatchJob(jobCode, connectionData, repository, baseObject, user, serverUrl, tempBase, ruleSetName);
            }
            try (Connection connection = connectionData.getDatabaseConnection()) {
                Deala deala = new Deala(connection, repository);
                JobControl job = new JobControl(deala, repository, user, baseObject.getName(), jobCode, null, null);
                job.registerJob(deala);
                int[] count = {0};
                String[] message = {null};
                int[] rc = {-1};
                try {
                    if (smartSearch) {
                        message[0] = "driving table " + new DrivingTableBuilderElastic(repository, connection)
                                .build(job.getRowidJob(), baseObject.getName(), SMART_SEARCH_BLOCK_SIZE);
                        rc[0] = 0;
                    } else {
                        VerifyNeedToStrip strip = new VerifyNeedToStrip(connectionData, tempBase, serverUrl,
                                Runtime.getRuntime().availableProcessors(), false);
                        try {
                            strip.execute(baseObject.getName(), baseObject.getRowid(), user, job.getRowidJob(),
                                    count, message, rc);
                        } finally {
                            strip.close();
                        }
                    }
                } catch (SipException | RuntimeException e) {
                    LOG.error("Batch job " + jobCode + " on " + baseObjectName + " stopped", e);
                    message[0] = e.getMessage();
                } finally {
                    if (!smartSearch) {
                        job.setJobMetric(deala, CmxmaBase.cmxld_RECORDS_STRIPPED, count[0]);
                    }
                    job.setJobStatus(deala, rc[0] == 0 ? JobRunStatus.COMPLETED : JobRunStatus.FAILED, message[0]);
                }
                if (rc[0] != 0) {
                    LOG.error("Batch job " + jobCode + " on " + baseObjectName + " failed: " + message[0]);
                    return 1;
                }
                LOG.info("Batch job " + jobCode + " on " + baseObjectName + " (job " + job.getRowidJob().trim()
                        + "): " + message[0] + (smartSearch ? "." : " " + count[0] + " records tokenized."));
                return 0;
            }
        } catch (Exception e) {
            LOG.error("Batch job " + jobCode + " on " + baseObjectName + " failed: " + e.getMessage(), e);
            return 1;
        }
    }

    /**
     * Runs a match job, which registers its run itself, but for the external match.
     */
    private static int runMatchJob(String jobCode, ConnectionData connectionData, MrmRepository repository,
            MrmBaseObject baseObject, String user, String serverUrl, File tempBase, String ruleSetName) throws Exception {
        String baseObjectName = baseObject.getName();
        int threads = Runtime.getRuntime().availableProcessors();
        String rowid = baseObject.getRowid();
        String[] message = {null};
        int[] rc = {-1};
        if (JobType.MATCH_AND_MERGE.equals(jobCode)) {
            MatchAndMerge matchAndMerge = new MatchAndMerge(connectionData, tempBase, serverUrl, threads, 1, 0, false);
            try {
                matchAndMerge.execute(rowid, user, ruleSetName, message, rc, null, null);
            } finally {
                matchAndMerge.close();
            }
        } else if (JobType.EXTERNAL_MATCH.equals(jobCode)) {
            try (Connection connection = connectionData.getDatabaseConnection()) {
                Deala deala = new Deala(connection, repository);
                JobControl job = new JobControl(deala, repository, user, baseObject.getName(), jobCode, null, null);
                job.registerJob(deala);
                ExternalMatch externalMatch = null;
                try {
                    externalMatch = new ExternalMatch(connectionData, tempBase, serverUrl, threads, false);
                    externalMatch.execute(baseObject.getName(), rowid, baseObject.getName() + "_EMO",
                            baseObject.getName() + "_EMI", ruleSetName, user, job.getRowidJob(), false, threads, message, rc);
                } finally {
                    if (externalMatch != null) {
                        externalMatch.close();
                    }
                    job.setJobStatus(deala, rc[0] == 0 ? JobRunStatus.COMPLETED : JobRunStatus.FAILED, message[0]);
                }
            }
        } else {
            Match match = new Match(connectionData, tempBase, serverUrl, threads, false);
            try {
                match.execute(rowid, ruleSetName, user, message, rc, null, JobType.MATCH_ANALYZE.equals(jobCode), null, null);
            } finally {
                match.close();
            }
        }
        if (rc[0] != 0 && rc[0] != 2) {
            LOG.error("Batch job " + jobCode + " on " + baseObjectName + " failed: " + message[0]);
            return 1;
        }
        LOG.info("Batch job " + jobCode + " on " + baseObjectName + ": " + message[0]);
        return 0;
    }
}
