/*
 * Gathers the event types as static nested classes, so each is named ModelHolder.X and can be
 * created without any ModelHolder instance, as in new ModelHolder.UserLoginEvent(). Since
 * instances carry nothing, a receiver tells events apart by class alone and must read any changed
 * value from elsewhere.
 */
package app.model;

/**
 * The account and progress events posted on the EventBus. None has fields, and each has only a
 * no-argument constructor, so creating any of them carries no state.
 */
public class ModelHolder {

    /**
     * Posting it only signals that a read count changed; the new count is not carried.
     */
    public static class ReadCountChangedEvent
    {
        public ReadCountChangedEvent()
        {

        }
    }

    public static class UserLoginEvent
    {
        public UserLoginEvent()
        {

        }
    }

    public static class PaySuccessEvent
    {
        public PaySuccessEvent()
        {

        }
    }

    public static class VipChangedEvent
    {
        public VipChangedEvent()
        {

        }
    }

    public static class UserLogoutEvent
    {
        public UserLogoutEvent()
        {

        }
    }

    public static class UserInfoChangedEvent
    {
        public UserInfoChangedEvent()
        {

        }
    }

    public static class LevelUpEvent
    {
        public LevelUpEvent()
        {

        }
    }

    public static class UserUnregisteredEvent
    {
        public UserUnregisteredEvent()
        {

        }
    }

    public static class LikeCountChangedEvent
    {
        public LikeCountChangedEvent()
        {

        }
    }

    public static class UseTimeChangedEvent
    {
        public UseTimeChangedEvent()
        {

        }
    }

    public static class AccountDisabledEvent
    {
        public AccountDisabledEvent()
        {

        }
    }

    public static class RecordBookCountChangedEvent
    {
        public RecordBookCountChangedEvent()
        {

        }
    }

    public static class LevelScoreChangedEvent
    {
        public LevelScoreChangedEvent()
        {

        }
    }

    /**
     * Like every type here, it holds no word list, so a handler cannot learn from the event itself
     * which words changed.
     */
    public static class KnownWordsChangedEvent
    {
        public KnownWordsChangedEvent()
        {

        }
    }
}
