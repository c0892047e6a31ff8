/*
 * Turns tokenized SSA records into StrpRow rows and sends them to a table through a JdbcLoader.
 * The constructor looks up the repository database by id, copies its driver, URL, user and
 * password into Properties, and builds the loader for the given table. put expands each record
 * into one row per data piece and per key and passes each row to a Sender. Each calling thread
 * gets its own Sender, so flush only reaches the rows that the calling thread sent.
 */
package com.quanotro.mrm.match.tokenize;

import com.torsanor.cmx.server.datalayer.AbstractConnectionData;
import com.torsanor.cmx.server.datalayer.ConnectionData;
import com.torsanor.cmx.server.datalayer.repository.ReposException;
import com.torsanor.cmx.server.datalayer.repository.database.ReposDatabase;
import com.valmeto.mdm.boc.StrpRow;
import com.valmeto.mdm.loader.JdbcLoader;
import com.valmeto.mdm.loader.Sender;
import com.quanotro.mrm.match.SSAData;
import com.quanotro.mrm.match.TokenizeUtils;

import java.util.Properties;

class JdbcTokenLoader extends TokenLoader {

   JdbcLoader m_loader;

    /**
     * Filled lazily by getSender; a thread that calls put must call flush itself, because flush
     * only sees that thread's Sender.
     */
    ThreadLocal<Sender> m_sender = new ThreadLocal<Sender>();

   String m_table;

   JdbcTokenLoader(ConnectionData connd, String table) throws ReposException {

      Properties props = createConnectionProperties(connd.getDatabaseId());

      m_loader = new JdbcLoader(props, table);

      m_table = table;
   }

   @Override
  void flush() throws InterruptedException {
      getSender().flush();
   }

   @Override
  void close() throws Exception {
      m_loader.close();
   }

   @Override
  void start() throws Exception {
      m_loader.start();
   }

   @Override
  void put(SSAData[] data) throws InterruptedException {

      for (SSAData ssa : data) {
         // The first end-of-data marker ends the whole array, so any entries after it are never
         // sent.
         if (ssa.isEndOfData()) {
            return;
         }

         int numofkeys = ssa.getNumberOfSSAKeys();
         int numberOfPieces = ssa.getNumberOfPieces();

         // Pieces are numbered from 1. For example, 2 pieces and 3 keys give 6 rows, all with the
         // same rowid and a data count of 2.
         for (int j = 1; j <= numberOfPieces; j++) {

            for (int k = 0; k < numofkeys; k++) {
               StrpRow row = new StrpRow();
               row.setTableName(m_table);
               String key = ssa.getSSAKey(k);
               row.setKey(key);
               row.setRowidObject(ssa.getRowId());

               row.setDataCount(numberOfPieces);
               row.setSsaData(ssa.getDataPiece(j));

               row.setDataRow(j);

               // The preferred flag comes only from the key's position k, not from the key text.
               row.setPerferedKey(TokenizeUtils
                     .getPreferredInd(k));

               getSender().put(row);

            }
         } // end data pieces
      }
   }

   private Sender getSender() {
      Sender sender = m_sender.get();

      if (sender == null) {
         sender = m_loader.createSender();

         m_sender.set(sender);
      }

      return sender;
   }

   /**
    * The property names driver, url, user and password are the ones handed to the JdbcLoader
    * constructor.
    */
   private static Properties createConnectionProperties(String databaseId) throws ReposException {
      ReposDatabase db = ReposDatabase
            .getDatabaseById(databaseId);
      AbstractConnectionData connd = (AbstractConnectionData) db
            .getConnection();

      Properties connProps = new Properties();
      connProps.put("driver", connd.getDriverClassName());

      String url = connd.getConnectionUrl();
      connProps.put("url", url);
      connProps.put("user", connd.getDatabaseUserName());
      connProps.put("password",
            connd.getDatabasePassword());

      return connProps;
   }

}
