package unnamed;

// Told by ItemListScreen when the edited row is to be kept
public interface ItemListListener
{
    /**
     * The list that raised the event is passed along, so one listener can serve several lists.
     */
    public void onListEvent(ItemListScreen itemList);
}
