package downgrade;

/**
 * Holder of the rollback helpers; Holder.init() creates the one instance before a rollback starts.
 */
public final class RollbackRegistry {

    private RollbackRegistry() {
    }

    public static final class Holder {
        public static final RollbackRegistry INSTANCE = new RollbackRegistry();

        public static RollbackRegistry init() {
            return INSTANCE;
        }
    }
}
