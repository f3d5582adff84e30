/*
 * Downloads one HTML page and scrapes a person's details from its fixed table layout into a
 * PeopleDetail, which is returned as JSON. Only the first matching row block is read. Its left
 * part gives a picture URL and contact text. The first table body in its right part gives the rest
 * of the fields, chosen by row index 0 to 7; in rows 0 to 5 only columns 1 and 3 are stored. Any
 * exception during fetch or parse gives an empty string, and fields not found stay unset in the
 * JSON.
 */
package app.phonelocation.lookup;

import com.quaneren.phonelocation.bean.PeopleDetail;


import json.JsonUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Holds no state; the single static method can be called from any thread that may do network I/O.
 */
public class PeopleDetailParser {
    public static String parseDetail(String url) {
        PeopleDetail peopleDetail = new PeopleDetail();
        try {
            // fetchPage returns null on a non-200 status or an I/O error, and that value goes
            // straight to Jsoup.parse.
            String html = HttpFetcher.fetchPage(url);
            // The class attribute must equal this whole value, so an element with these classes in
            // another order, or with an extra class, is not matched. This is unlike the
            // getElementsByClass call used for the left blocks.
            Elements rowBlocks = Jsoup.parse(html).getElementsByAttributeValue("class", "layui-row layui-col-space30");
            if (rowBlocks != null && rowBlocks.size() > 0) {
                // Any further blocks with the same class are ignored.
                Element rowBlock = rowBlocks.get(0);
                // getElementsByClass matches every descendant that carries class left among its
                // classes, so nested matches are visited too.
                Elements leftBlocks = rowBlock.getElementsByClass("left");
                if (leftBlocks != null && leftBlocks.size() > 0) {
                    // Each left block overwrites headUrl and contactInfo, so the last block
                    // visited wins. When a block has no img, selectFirst returns null, and the
                    // attr call then throws, which ends the whole parse with an empty string.
                    for (Element leftBlock : leftBlocks) {
                        peopleDetail.setHeadUrl(leftBlock.selectFirst("img").attr("src"));
                        Elements contacts = leftBlock.getElementsByClass("contact");
                        if (contacts != null && contacts.size() > 0) {
                            peopleDetail.setContactInfo(contacts.get(0).text());
                        }
                    }
                }
                // This is an exact value match again, so the right block must carry exactly these
                // two classes in this order.
                Elements rightBlocks = rowBlock.getElementsByAttributeValue("class", "layui-col-xs9 right");
                if (rightBlocks != null && rightBlocks.size() > 0) {
                    for (Element rightBlock : rightBlocks) {
                        // Only the first tbody is read. getElementsByTag also returns tr elements
                        // of any nested table, which would shift the row indexes.
                        Elements tableBodies = rightBlock.getElementsByTag("tbody");
                        if (tableBodies != null && tableBodies.size() > 0) {
                            Elements rows = tableBodies.get(0).getElementsByTag("tr");
                            if (rows != null && rows.size() > 0) {
                                // The row index alone picks which fields a row fills, so
                                // reordering rows on the page moves values into the wrong fields.
                                // Rows past index 7 match no case and are skipped. For example, a
                                // 3-row table fills only registerDate, code, name, searchType, sex
                                // and nativePlace.
                                for (int i = 0; i < rows.size(); i++) {
                                    Element row = rows.get(i);
                                    switch (i) {
                                        // Only columns 1 and 3 are stored. For a row of td cells
                                        // a, b, c, d, registerDate gets b's text and code gets
                                        // d's. Columns 0 and 2, and any beyond 3, are walked but
                                        // ignored. A row with fewer than 4 cells leaves code
                                        // unset.
                                        case 0: {
                                            Elements cells = row.getElementsByTag("td");
                                            if (cells != null && cells.size() > 0) {
                                                int col = 0;
                                                while (col < cells.size()) {
                                                    Element cell = cells.get(col);
                                                    switch (col) {
                                                        case 1:
                                                            peopleDetail.setRegisterDate(cell.text());
                                                            break;
                                                        case 3:
                                                            peopleDetail.setCode(cell.text());
                                                            break;
                                                    }
                                                    col++;
                                                }
                                            }
                                            break;
                                        }
                                        // This row follows the same column rule: column 1 gives
                                        // name and column 3 gives searchType.
                                        case 1: {
                                            Elements cells = row.getElementsByTag("td");
                                            if (cells != null && cells.size() > 0) {
                                                int col = 0;
                                                while (col < cells.size()) {
                                                    Element cell = cells.get(col);
                                                    switch (col) {
                                                        case 1:
                                                            peopleDetail.setName(cell.text());
                                                            break;
                                                        case 3:
                                                            peopleDetail.setSearchType(cell.text());
                                                            break;
                                                    }
                                                    col++;
                                                }
                                            }
                                            break;
                                        }
                                        // Column 1 gives sex and column 3 gives nativePlace.
                                        case 2: {
                                            Elements cells = row.getElementsByTag("td");
                                            if (cells != null && cells.size() > 0) {
                                                int col = 0;
                                                while (col < cells.size()) {
                                                    Element cell = cells.get(col);
                                                    switch (col) {
                                                        case 1:
                                                            peopleDetail.setSex(cell.text());
                                                            break;
                                                        case 3:
                                                            peopleDetail.setNativePlace(cell.text());
                                                            break;
                                                    }
                                                    col++;
                                                }
                                            }
                                            break;
                                        }
                                        // Column 1 gives birthDate and column 3 gives missingDate,
                                        // both kept as the cell's raw text with no date parsing.
                                        case 3: {
                                            Elements cells = row.getElementsByTag("td");
                                            if (cells != null && cells.size() > 0) {
                                                int col = 0;
                                                while (col < cells.size()) {
                                                    Element cell = cells.get(col);
                                                    switch (col) {
                                                        case 1:
                                                            peopleDetail.setBirthDate(cell.text());
                                                            break;
                                                        case 3:
                                                            peopleDetail.setMissingDate(cell.text());
                                                            break;
                                                    }
                                                    col++;
                                                }
                                            }
                                            break;
                                        }
                                        // Column 1 gives stature as text and column 3 gives
                                        // missingPlace.
                                        case 4: {
                                            Elements cells = row.getElementsByTag("td");
                                            if (cells != null && cells.size() > 0) {
                                                int col = 0;
                                                while (col < cells.size()) {
                                                    Element cell = cells.get(col);
                                                    switch (col) {
                                                        case 1:
                                                            peopleDetail.setStature(cell.text());
                                                            break;
                                                        case 3:
                                                            peopleDetail.setMissingPlace(cell.text());
                                                            break;
                                                    }
                                                    col++;
                                                }
                                            }
                                            break;
                                        }
                                        // Column 1 gives missingCause and column 3 gives maybeGo,
                                        // which ends the paired-column rows.
                                        case 5: {
                                            Elements cells = row.getElementsByTag("td");
                                            if (cells != null && cells.size() > 0) {
                                                int col = 0;
                                                while (col < cells.size()) {
                                                    Element cell = cells.get(col);
                                                    switch (col) {
                                                        case 1:
                                                            peopleDetail.setMissingCause(cell.text());
                                                            break;
                                                        case 3:
                                                            peopleDetail.setMaybeGo(cell.text());
                                                            break;
                                                    }
                                                    col++;
                                                }
                                            }
                                            break;
                                        }
                                        // Here every cell is scanned, not just columns 1 and 3.
                                        // Each cell that holds a strong tag sets reward to the
                                        // text of its first strong, so the last such cell wins.
                                        case 6: {
                                            Elements cells = row.getElementsByTag("td");
                                            if (cells != null && cells.size() > 0) {
                                                for (int col = 0; col < cells.size(); col++) {
                                                    Elements strongTags = cells.get(col).getElementsByTag("strong");
                                                    if (strongTags != null && strongTags.size() > 0) {
                                                        peopleDetail.setReward(strongTags.get(0).text());
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                        // All span texts in one cell are joined with no separator,
                                        // so spans "A" and "B" give "AB". Each cell that has spans
                                        // replaces detailInfo, so only the last such cell's text
                                        // is kept.
                                        case 7: {
                                            Elements cells = row.getElementsByTag("td");
                                            if (cells != null && cells.size() > 0) {
                                                for (int col = 0; col < cells.size(); col++) {
                                                    Elements spans = cells.get(col).getElementsByTag("span");
                                                    if (spans != null && spans.size() > 0) {
                                                        StringBuilder result = new StringBuilder();
                                                        for (Element span : spans) {
                                                            result.append(span.text());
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
            // An empty string lets a caller tell a failed fetch or parse apart from a page that
            // parsed but matched nothing.
            e.printStackTrace();
            return "";
        }
        // This is also reached when no row block matched, and then the result is the JSON of a
        // PeopleDetail with no fields set.
        return JsonUtils.toJson(peopleDetail);
    }
}
