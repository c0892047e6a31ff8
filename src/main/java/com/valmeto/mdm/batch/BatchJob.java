package com.valmeto.mdm.batch;

import com.torsanor.cmx.server.Initialization;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.batch.JobRunStatus;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.torsanor.util.AppProperties;
import com.valmeto.mdm.dba.deala.Deala;
import com.valmeto.mdm.jobcontrol.JobControl;
import com.valmeto.mdm.jobcontrol.JobType;
import com.valmeto.mdm.util.MetaDataUtils;
import com.quanotro.common.SipException;
import com.quanotro.mrm.match.cmxma.VerifyNeedToStrip;
import com.quanotro.mrm.match.cmxma.support.CmxmaBase;
import com.quanotro.mrm.repository.beans.schema.MrmBaseObject;
import com.quanotro.mrm.repository.beans.schema.MrmRepository;

import java.io.File;
import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * The batch job command: runs the batch job of a JobType code on a base object of an ORS that the
 * master database of the server settings (cmxserver.properties, read as the hub server's start
 * reads them) registers. The job's run is recorded in the ORS's job control tables; the command
 * logs its result and exits 0, or 1 with its error. Jobs: N, match tokenization (VerifyNeedToStrip).
 * <p>
 * Usage: BatchJob JOB_CODE BASE_OBJECT ORS_ID
 */
public final class BatchJob {

    private static final Logger LOG = Logger.getLogger(BatchJob.class);

    private BatchJob() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: BatchJob JOB_CODE BASE_OBJECT ORS_ID");
            System.exit(1);
        }
        AppProperties settings = AppProperties.getInstance();
        if (settings.getProperty("cmx.server.masterdatabase.url") == null) {
            settings.load();
        }
        Initialization.bindDataSources(settings);
        System.exit(run(args[0], args[1], args[2]));
    }

    /**
     * Runs the job on the data sources the start binds.
     *
     * @return 0 when the job succeeded, else 1
     */
    public static int run(String jobCode, String baseObjectName, String orsId) {
        try {
            if (!JobType.MATCH_TOKENIZATION.equals(jobCode)) {
                throw new IllegalArgumentException("Unknown batch job code " + jobCode + "; the command runs "
                        + JobType.MATCH_TOKENIZATION);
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
            try (Connection connection = connectionData.getDatabaseConnection()) {
                Deala deala = new Deala(connection, repository);
                JobControl job = new JobControl(deala, repository, user, baseObject.getName(), jobCode, null, null);
                job.registerJob(deala);
                int[] count = {0};
                String[] message = {null};
                int[] rc = {-1};
                try {
                    VerifyNeedToStrip strip = new VerifyNeedToStrip(connectionData, tempBase, serverUrl,
                            Runtime.getRuntime().availableProcessors(), false);
                    try {
                        strip.execute(baseObject.getName(), baseObject.getRowid(), user, job.getRowidJob(), count,
                                message, rc);
                    } finally {
                        strip.close();
                    }
                } catch (SipException | RuntimeException e) {
                    LOG.error("Batch job " + jobCode + " on " + baseObjectName + " stopped", e);
                    message[0] = e.getMessage();
                } finally {
                    job.setJobMetric(deala, CmxmaBase.cmxld_RECORDS_STRIPPED, count[0]);
                    job.setJobStatus(deala, rc[0] == 0 ? JobRunStatus.COMPLETED : JobRunStatus.FAILED, message[0]);
                }
                if (rc[0] != 0) {
                    LOG.error("Batch job " + jobCode + " on " + baseObjectName + " failed: " + message[0]);
                    return 1;
                }
                LOG.info("Batch job " + jobCode + " on " + baseObjectName + " (job " + job.getRowidJob().trim()
                        + "): " + message[0] + " " + count[0] + " records tokenized.");
                return 0;
            }
        } catch (Exception e) {
            LOG.error("Batch job " + jobCode + " on " + baseObjectName + " failed: " + e.getMessage(), e);
            return 1;
        }
    }
}
