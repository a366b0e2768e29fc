package unnamed;

/**
 * Text building: of(first) starts a builder to append to; of(first, second) joins two texts.
 */
public final class Texts {

    private Texts() {
    }

    public static StringBuilder of(String first) {
        return new StringBuilder(first);
    }

    public static String of(String first, String second) {
        return first + second;
    }
}
