package com.quanotro.mrm.match.cmxma;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This class contains methods to extract ORed parent conditions out of childs 
 * possible combinations.
 * 
 * For eg: if there are two child 1 (c1, c2) and child 2 (d1, d2) conditions 
 * (where they have ANDed already):
 * c1 = 1;
 * c2 = 2;
 * d1 = 10;
 * d2 = 20;
 * ...
 * 
 * This class would make a construct like:
 * 
 * (
 * (c1 = 1 and d1 = 10) OR
 * (c2 = 2 and d2 = 20)
 * )
 * 
 */
public class ExactMatchByChildConditionBuilder {

    /**
     * 
     * Extracts parent conditions from the child conditions (which usually 
     * are already are ANDED) like this:
     * 
     * ( (c1 = 1 and d1 = 10) OR (c2 = 2 and d2 = 20) )
     * 
     * When the rows do not all have the same number of values, each column
     * is matched with an IN list instead.
     * 
     * @param whereOrAnd This is the starting clue for what to append before 
     * this clause, e.g. where or AND
     * 
     * @param matchClauseInList Contains list of condition which has child 
     * conditions in them already ANDed with each other
     *
     * @param combinedMatchClauseBuilder This string builder would be used to
     * assemble all those child conditions in one string builder
     */
    public void processMatchClauseInList(String whereOrAnd, List<String> matchClauseInList,
            StringBuilder combinedMatchClauseBuilder) {
        // The prefix is appended even for an empty list, so the caller then gets only the prefix
        // with no parentheses.
        combinedMatchClauseBuilder.append(whereOrAnd);
        if (matchClauseInList.isEmpty()) {
            return;
        }

        //convert to 2D String
        String[][] matrix = convertListToArray(matchClauseInList);

        Map<String, List<String>> valuesByColumns = getValuesByColumns(matrix);

        combinedMatchClauseBuilder.append("(");
        // The check compares whole rows, key included, so "c,1,2" with "d,10" is not rectangular
        // and falls back to one IN list per column.
        boolean rectangular = isRectangular(matrix)
                && valuesByColumns.values().stream().map(List::size).distinct().count() <= 1;
        if (rectangular) {
            processMatchClauseInListRectangular(valuesByColumns, combinedMatchClauseBuilder);
        } else {
            processMatchClauseInListScewed(valuesByColumns, combinedMatchClauseBuilder);
        }
        combinedMatchClauseBuilder.append(")");
    }

    /**
     * With "c,1,2" and "d,10" this appends "c IN (1,2) AND d IN (10)"; values from different rows
     * are no longer paired.
     */
    private void processMatchClauseInListScewed(Map<String, List<String>> valuesByColumns,
            StringBuilder combinedMatchClauseBuilder) {
        final String strAnd = " AND ";
        valuesByColumns.entrySet().stream()
                    .forEach(e -> combinedMatchClauseBuilder.append(e.getKey()).append(" IN (")
                                    .append(StringUtils.join(e.getValue(), ",")).append(")").append(strAnd)
                    );

        // Drops the " AND " left after the last column.
        combinedMatchClauseBuilder.delete(combinedMatchClauseBuilder.length() - strAnd.length(),
                combinedMatchClauseBuilder.length());
    }

    /**
     * With "c,1,2" and "d,10,20" this appends "(c = 1 AND d = 10) OR (c = 2 AND d = 20)": the i-th
     * values of all columns are ANDed, and the groups are ORed.
     */
    private void processMatchClauseInListRectangular(Map<String, List<String>> valuesByColumns,
            StringBuilder combinedMatchClauseBuilder) {
        final String strAnd = " AND ";
        //all rows have the same length, so the first column gives the number of values
        int size = valuesByColumns.values().iterator().next().size();
        for (int i = 0; i < size; i++) {
            combinedMatchClauseBuilder.append("(");
            for (String key : valuesByColumns.keySet()) {
                combinedMatchClauseBuilder.append(key).append(" = ").append(valuesByColumns.get(key).get(i))
                .append(strAnd);
            }
            // Drops the " AND " left after the last column of this group.
            combinedMatchClauseBuilder.delete(combinedMatchClauseBuilder.length() - strAnd.length(),
                    combinedMatchClauseBuilder.length());
            combinedMatchClauseBuilder.append(")");
            // OR goes only between groups, never after the last one.
            if (i < size - 1) {
                combinedMatchClauseBuilder.append(" OR ");
            }
        }
    }

    private boolean isRectangular(String[][] matrix) {
        boolean rectangular = true;
        for (int i = 1; i < matrix.length; i++) {
            // Each row is compared with the first; the loop stops at the first mismatch.
            rectangular = matrix[0].length == matrix[i].length;
            if (!rectangular) {
                break;
            }
        }
        return rectangular;
    }

    /**
     * 
     * Extracts parent conditions from the child conditions (which usually 
     * are already are ANDED) like this:
     * 
     * ( (c1 = 1 and d1 = 10) OR (c2 = 2 and d2 = 20) )
     * 
     * @param whereOrAnd This is the starting clue for what to append before 
     * this clause, e.g. where or AND
     * 
     * @param matchClauseInList Contains list of condition which has child 
     * conditions in them already ANDed with each other
     * 
     * @param combinedMatchClauseBuilder This string builder would be used to
     * assemble all those child conditions in one string builder
     */
    void processMatchClauseInListOld(String whereOrAnd, List<String> matchClauseInList,
            StringBuilder combinedMatchClauseBuilder) {
        //convert to 2D String
        String[][] inputStringArray = new String[matchClauseInList.size()][];
        inputStringArray = convertListToArray(matchClauseInList);
        String[][] transposeMatrix;
        transposeMatrix = getTransposeOfMatrix(inputStringArray, matchClauseInList.size(), inputStringArray[0].length);
        combinedMatchClauseBuilder.append(whereOrAnd);
        combinedMatchClauseBuilder.append("(");
        // Starts at 1 because row 0 of the transpose holds the column names. The first input row's
        // length sets the number of groups.
        for (int rowPointer = 1; rowPointer < inputStringArray[0].length; rowPointer++) {
            combinedMatchClauseBuilder.append("(");
            for (int columnPointer = 0; columnPointer < matchClauseInList.size(); columnPointer++) {
                combinedMatchClauseBuilder.append(transposeMatrix[0][columnPointer])
                .append(" = ").append(transposeMatrix[rowPointer][columnPointer]);
                if (columnPointer < matchClauseInList.size() - 1) {
                    combinedMatchClauseBuilder.append(" and ");
                }
            }
            if (rowPointer < inputStringArray[0].length - 1) {
                combinedMatchClauseBuilder.append(") OR");
            } else {
                combinedMatchClauseBuilder.append(")");
            }
        }
        combinedMatchClauseBuilder.append(")");
    }

    /**
     * Generates transpose of the input matrix
     * @param matrix The matrix to process with
     * @param row Rows in the matrix
     * @param column No. of columns in matrix
     * @return a new transposed matrix
     */
    String[][] getTransposeOfMatrix(String[][] matrix, int row, int column) {
        // Dimensions are swapped: a 2x3 input gives a 3x2 result.
        String[][] transpose = new String[column][row];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                transpose[j][i] = matrix[i][j];
            }
        }
        return transpose;
    }

    /**
     * Organizes data by column, so that the first element of each row 
     * is the key and then the rest of the elements of that row are collected
     * under a list. Keys keep the order in which they first appear.
     */
    private HashMap<String, List<String>> getValuesByColumns(String[][] matrix) {
        // A LinkedHashMap keeps keys in input order, so columns appear in the SQL in the same
        // order as the rows. Rows sharing a key add their values to the same list.
        HashMap<String, List<String>> valuesByColumns = new LinkedHashMap<>();
        for (int i = 0; i < matrix.length; i++) {
            String[] row = matrix[i];
            String key = row[0];
            for (int j = 1; j < row.length; j++) {
                valuesByColumns.computeIfAbsent(key, k -> new ArrayList<>()).add(matrix[i][j]);
            }
        }
        return valuesByColumns;
    }

    /**
     * Converts the list of child condition into 2 dimensional array.
     * 
     * @param inputList List of string of conditions (child conditions but in 
     * string form)
     * 
     * @return A 2 dimensional array representation of the input list
     */
    private String[][] convertListToArray(List<String> inputList) {
        int arrInd = 0;
        String[][] outputArray = new String[inputList.size()][];
        for (String inputString : inputList) {
            // The first part is the column name and the rest are values. Parts are appended as
            // written, with no trimming or quoting. String.split drops trailing empty parts, so
            // "c,1," gives two parts.
            String[] parts = inputString.split(",");
            outputArray[arrInd]=parts;
            arrInd++;
        }
        return outputArray;
    }
}
