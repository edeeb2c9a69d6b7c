/*
 * Event that carries a list of WishInfo items beside the inherited fields.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.social.WishInfo;

public class MyWishListEvent extends BaseEvent {
    public List<WishInfo> wishList;

}
