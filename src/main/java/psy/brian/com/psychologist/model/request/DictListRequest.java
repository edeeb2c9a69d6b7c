/*
 * Request body listing group ids as an int array, null until assigned.
 */
package psy.brian.com.psychologist.model.request;

public class DictListRequest {
    public int[] gids;
}
