/*
 * Base for paged requests; each subclass starts with pageNum 1 and pageSzie 10 unless the caller
 * changes them.
 */
package psy.brian.com.psychologist.model.request;

public class CommonPageReq {
    public int pageSzie = 10;
    public int pageNum =1;
}
