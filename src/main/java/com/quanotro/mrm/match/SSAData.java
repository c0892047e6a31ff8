package com.quanotro.mrm.match;

import com.quanotro.common.SipException;
import com.quanotro.mrm.match.tokenize.TokenizeNode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A record to tokenize: its rowid and the rows of it read for the match columns (its base row,
 * then the rows of its child tables, or the empty fields of a child table it has no rows in). Its
 * worker builds its match data and match keys; the data is written in pieces of at most
 * PIECE_LENGTH characters. An end-of-data record marks the end of a batch.
 */
public class SSAData {

    /** The most characters of match data in one row of the match key table. */
    public static final int PIECE_LENGTH = 500;

    private final String rowId;

    private final SSAMeta mmeta;

    private final List<Object> parts = new ArrayList<>();

    private String data;

    private String[] keys = new String[0];

    private int numberOfKeys;

    /**
     * An end-of-data record.
     */
    public SSAData() {
        this(null, null);
    }

    public SSAData(String rowId, SSAMeta mmeta) {
        this.rowId = rowId;
        this.mmeta = mmeta;
    }

    public boolean isEndOfData() {
        return rowId == null;
    }

    public String getRowId() {
        return rowId;
    }

    public void addNode(TokenizeNode node) {
        parts.add(node);
    }

    /**
     * Adds the empty fields of a table the record has no rows in.
     */
    public void addNullData(String nullData) {
        parts.add(nullData);
    }

    /**
     * Builds the match data from the rows and the match keys from the data.
     */
    public void buildRec(SsaBase ssaBase, DecimalFormat formatter) throws SipException {
        StringBuilder record = new StringBuilder();
        for (Object part : parts) {
            record.append(part instanceof TokenizeNode ? mmeta.getData((TokenizeNode) part, formatter) : part);
        }
        data = record.toString();
        keys = new String[ssaBase.getMaxKeys()];
        numberOfKeys = ssaBase.get_keys(rowId, data, keys, mmeta);
    }

    public int getNumberOfSSAKeys() {
        return numberOfKeys;
    }

    public String getSSAKey(int index) {
        return keys[index];
    }

    /**
     * @return the values of the key column in the match data, one a line
     */
    public String getKeyFieldData() throws SipException {
        return mmeta.getKeyFieldData(data);
    }

    public int getNumberOfPieces() {
        return Math.max(1, (data.length() + PIECE_LENGTH - 1) / PIECE_LENGTH);
    }

    /**
     * @return the piece of the match data, counted from 1
     */
    public String getDataPiece(int piece) {
        return data.substring((piece - 1) * PIECE_LENGTH, Math.min(data.length(), piece * PIECE_LENGTH));
    }
}
