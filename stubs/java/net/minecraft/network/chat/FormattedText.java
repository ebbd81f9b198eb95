// Stand-in for Minecraft's FormattedText: text that can be walked piece by piece.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    <T> Optional<T> visit(ContentConsumer<T> consumer);

    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit(piece -> {
            sb.append(piece);
            return Optional.empty();
        });
        return sb.toString();
    }

    static FormattedText of(String text) {
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(ContentConsumer<T> consumer) {
                return consumer.accept(text);
            }
        };
    }

    interface ContentConsumer<T> {
        Optional<T> accept(String text);
    }
}
