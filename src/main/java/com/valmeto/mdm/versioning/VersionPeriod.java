/*
 * Holds a nullable start and end taken from a put input or a cross-reference row, where null means
 * open-ended. It tests that period against rows for an exact match, a gap or an overlap, and can
 * sort rows by start date.
 */
package com.valmeto.mdm.versioning;

import com.valmeto.mdm.api.put.PutInput;
import com.valmeto.mdm.boc.XrefRow;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VersionPeriod {
    private Timestamp start;
    private Timestamp end;
    
    public static VersionPeriod getPeriod(XrefRow xref) {
    	return new VersionPeriod(xref.getPeriodStartDate(), xref.getPeriodEndDate());
    }
    
    /**
     * Return single updated Xref, if same period and there is only one xref matching the period of the input one
     * otherwise null
     * @param xrefRows
     */
    public XrefRow getPeriodMatched(List<XrefRow> xrefRows) {
    	if (xrefRows.size() == 1) {
    		XrefRow xref = xrefRows.get(0);
    		if (isSameDay(getStart(), xref.getPeriodStartDate())
    				&& isSameDay(getEnd(), xref.getPeriodEndDate())) {
    			return xref;
    		} 
    	}
    	return null;
    }

    /**
     * Two nulls match. Otherwise this uses Timestamp.equals, so time of day and nanoseconds must
     * match as well.
     */
    private boolean isSameDay(Timestamp day1, Timestamp day2) {
    	if (day1 == null) {
    		if (day2 == null) {
    			return true;
    		} else {
    			return false;
    		}
    	}
    	return day1.equals(day2);
    }
    
    /**
     * Return true, if gap between this and provided period
     * @param xref
     */
    public boolean isGap(XrefRow xref) {
    	return isGap(getEnd(),xref.getPeriodStartDate()) || isGap(xref.getPeriodEndDate(),getStart());
    }
    
    /**
     * If either bound is null, the side is open and there is no gap. There is a gap only when the
     * bound after one shiftTimestamp step is still before rightStart.
     */
    private boolean isGap(Timestamp leftEnd, Timestamp rightStart) {
        if (leftEnd != null && rightStart != null && leftEnd.before(rightStart)) {
            Timestamp  nextDay = VersioningUtil.shiftTimestamp(leftEnd, 1);
            if (nextDay.before(rightStart)) {
                return true;
            }
        }
        return false;

    }
    
    public static VersionPeriod getPeriod(PutInput input) {
    	return new VersionPeriod(input.getPeriodStartDate(), input.getPeriodEndDate());
    }
    
    public VersionPeriod(Timestamp aStart, Timestamp anEnd) {
    	setStart(aStart);
    	setEnd(anEnd);
    }

    /**
     * The periods are disjoint only if one starts strictly after the other ends. So a row ending
     * on the same timestamp at which this period starts still overlaps, and null bounds never
     * separate the periods.
     */
    public boolean isOverlapped(XrefRow xref) {
    	return !((getStart() != null && xref.getPeriodEndDate() != null && getStart().after(xref.getPeriodEndDate()))
    			  ||
    			  (xref.getPeriodStartDate() != null && getEnd() != null && xref.getPeriodStartDate().after(getEnd())));
    }
    
    /**
     * excludeXref is skipped by reference identity, not by equality.
     */
    public boolean isOverlaped(List<XrefRow> xrefRows, XrefRow excludeXref) {
    	if (xrefRows != null) {
    		for (XrefRow xref : xrefRows) {
    			if (xref != excludeXref && isOverlapped(xref)) {
    				return true;
    			}
    		}
    	}
    	return false;
    }

    /**
     * Sorts the list in place. Rows with a null start date sort first, as the earliest.
     */
    public static void sortXrefVersions(List<XrefRow> xrefRows) {
    	Collections.sort(xrefRows, new Comparator<XrefRow>() {
			@Override
			public int compare(XrefRow row1, XrefRow row2) {
				if (row1.getPeriodStartDate() == null) {
					if (row2.getPeriodStartDate() == null) {
						return 0;
					} else {
						return -1;
					}
				} else {
					if (row2.getPeriodStartDate() == null) {
						return 1;
					} else {
						return row1.getPeriodStartDate().compareTo(row2.getPeriodStartDate());
					}
				}
			}
		});
    }
    
	Timestamp getStart() {
		return start;
	}

	void setStart(Timestamp aStart) {
		this.start = aStart;
	}

	Timestamp getEnd() {
		return end;
	}

	void setEnd(Timestamp anEnd) {
		this.end = anEnd;
	}
    
}
