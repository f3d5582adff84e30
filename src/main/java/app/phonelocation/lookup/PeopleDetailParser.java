package app.phonelocation.lookup;

import com.quaneren.phonelocation.bean.PeopleDetail;

import java.util.Iterator;

import json.JsonUtils;
import m3.g_2;
import n3.c_2;

/**
 * Reads a fixed table layout by position. If the page layout changes, fields stay unset rather
 * than failing.
 */
public class PeopleDetailParser {
    /**
     * Returns the detail bean as JSON. Fields the page lacks stay at their defaults. Any
     * exception, including a null page from HttpFetcher, gives an empty string instead of JSON.
     */
    public static String parseDetail(String url) {
        PeopleDetail peopleDetail = new PeopleDetail();
        try {
            String html = HttpFetcher.fetchPage(url);
            // Only the first matching row block is used. Without one, the result is JSON of an
            // empty bean.
            c_2 rowBlocks = k3.a_2.a(html).X("class", "layui-row layui-col-space30");
            if (rowBlocks != null && rowBlocks.size() > 0) {
                g_2 element = rowBlocks.get(0);
                c_2 leftBlocks = element.Y("left");
                if (leftBlocks != null && leftBlocks.size() > 0) {
                    Iterator<g_2> leftIterator = leftBlocks.iterator();
                    // Every left block overwrites the head URL and contact info, so the last block
                    // wins.
                    while (leftIterator.hasNext()) {
                        g_2 leftBlock = leftIterator.next();
                        peopleDetail.setHeadUrl(leftBlock.l0("img").d("src"));
                        c_2 contacts = leftBlock.Y("contact");
                        if (contacts != null && contacts.size() > 0) {
                            // Only the first contact match per block is kept.
                            peopleDetail.setContactInfo(contacts.get(0).p0());
                        }
                    }
                }
                // The class value is matched exactly as written, including the space and both
                // class names.
                c_2 rightBlocks = element.X("class", "layui-col-xs9 right");
                if (rightBlocks != null && rightBlocks.size() > 0) {
                    Iterator<g_2> rightIterator = rightBlocks.iterator();
                    while (rightIterator.hasNext()) {
                        g_2 rightBlock = rightIterator.next();
                        // Only the first tbody of each right block is read, and a later right
                        // block overwrites values from an earlier one.
                        c_2 tableBodies = rightBlock.Z("tbody");
                        if (tableBodies != null && tableBodies.size() > 0) {
                            c_2 rows = tableBodies.get(0).Z("tr");
                            if (rows != null && rows.size() > 0) {
                                // The row index decides which fields a row fills. Rows 0 to 5 are
                                // label/value pairs, 6 is the reward, 7 is the free-text detail,
                                // and rows past 7 are ignored. Inserting a row on the page shifts
                                // every later field.
                                for (int i = 0; i < rows.size(); i++) {
                                    g_2 row = rows.get(i);
                                    switch (i) {
                                        case 0: {
                                            c_2 cells = row.Z("td");
                                            if (cells != null && cells.size() > 0) {
                                                int col = 0;
                                                while (col < cells.size()) {
                                                    g_2 cell = cells.get(col);
                                                    // In each pair row, columns 0 and 2 are skipped and
                                                    // only columns 1 and 3 are read as values. A row
                                                    // with two cells sets only the first field of the
                                                    // pair.
                                                    switch (col) {
                                                        case 1:
                                                            peopleDetail.setRegisterDate(cell.p0());
                                                            break;
                                                        case 3:
                                                            peopleDetail.setCode(cell.p0());
                                                            break;
                                                    }
                                                    col++;
                                                }
                                            }
                                            break;
                                        }
                                        case 1: {
                                            c_2 cells = row.Z("td");
                                            if (cells != null && cells.size() > 0) {
                                                int col = 0;
                                                while (col < cells.size()) {
                                                    g_2 cell = cells.get(col);
                                                    switch (col) {
                                                        case 1:
                                                            peopleDetail.setName(cell.p0());
                                                            break;
                                                        case 3:
                                                            peopleDetail.setSearchType(cell.p0());
                                                            break;
                                                    }
                                                    col++;
                                                }
                                            }
                                            break;
                                        }
                                        case 2: {
                                            c_2 cells = row.Z("td");
                                            if (cells != null && cells.size() > 0) {
                                                int col = 0;
                                                while (col < cells.size()) {
                                                    g_2 cell = cells.get(col);
                                                    switch (col) {
                                                        case 1:
                                                            peopleDetail.setSex(cell.p0());
                                                            break;
                                                        case 3:
                                                            peopleDetail.setNativePlace(cell.p0());
                                                            break;
                                                    }
                                                    col++;
                                                }
                                            }
                                            break;
                                        }
                                        case 3: {
                                            c_2 cells = row.Z("td");
                                            if (cells != null && cells.size() > 0) {
                                                int col = 0;
                                                while (col < cells.size()) {
                                                    g_2 cell = cells.get(col);
                                                    switch (col) {
                                                        case 1:
                                                            peopleDetail.setBirthDate(cell.p0());
                                                            break;
                                                        case 3:
                                                            peopleDetail.setMissingDate(cell.p0());
                                                            break;
                                                    }
                                                    col++;
                                                }
                                            }
                                            break;
                                        }
                                        case 4: {
                                            c_2 cells = row.Z("td");
                                            if (cells != null && cells.size() > 0) {
                                                int col = 0;
                                                while (col < cells.size()) {
                                                    g_2 cell = cells.get(col);
                                                    switch (col) {
                                                        case 1:
                                                            peopleDetail.setStature(cell.p0());
                                                            break;
                                                        case 3:
                                                            peopleDetail.setMissingPlace(cell.p0());
                                                            break;
                                                    }
                                                    col++;
                                                }
                                            }
                                            break;
                                        }
                                        case 5: {
                                            c_2 cells = row.Z("td");
                                            if (cells != null && cells.size() > 0) {
                                                int col = 0;
                                                while (col < cells.size()) {
                                                    g_2 cell = cells.get(col);
                                                    switch (col) {
                                                        case 1:
                                                            peopleDetail.setMissingCause(cell.p0());
                                                            break;
                                                        case 3:
                                                            peopleDetail.setMaybeGo(cell.p0());
                                                            break;
                                                    }
                                                    col++;
                                                }
                                            }
                                            break;
                                        }
                                        case 6: {
                                            c_2 cells = row.Z("td");
                                            if (cells != null && cells.size() > 0) {
                                                // Every cell is checked, so the last cell with a
                                                // strong tag decides the reward.
                                                for (int col = 0; col < cells.size(); col++) {
                                                    c_2 strongTags = cells.get(col).Z("strong");
                                                    if (strongTags != null && strongTags.size() > 0) {
                                                        peopleDetail.setReward(strongTags.get(0).p0());
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                        case 7: {
                                            c_2 cells = row.Z("td");
                                            if (cells != null && cells.size() > 0) {
                                                for (int col = 0; col < cells.size(); col++) {
                                                    c_2 spans = cells.get(col).Z("span");
                                                    if (spans != null && spans.size() > 0) {
                                                        // The span texts of one cell are joined with no
                                                        // separator. A later cell with spans replaces the
                                                        // earlier result.
                                                        StringBuilder result = new StringBuilder();
                                                        Iterator<g_2> spanIterator = spans.iterator();
                                                        while (spanIterator.hasNext()) {
                                                            result.append(spanIterator.next().p0());
                                                        }
                                                        peopleDetail.setDetailInfo(result.toString());
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return JsonUtils.toJson(peopleDetail);
    }
}
