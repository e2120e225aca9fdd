// Stand-in for the host's base of issue fields, and its registry of the fields that categories name by id.
package jetbrains.charisma.keyword;

import jetbrains.exodus.entitystore.Entity;
import jetbrains.youtrack.api.context.IContext;
import jetbrains.youtrack.api.parser.FieldAlias;
import jetbrains.youtrack.api.parser.IField;
import jetbrains.youtrack.parser.api.PrefixIterableKey;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

public abstract class BaseField implements IField {
    public abstract Iterable<FieldAlias> getAliases();

    public abstract Iterable<PrefixIterableKey<?>> getTreeKeys(IContext ctx);

    public abstract int getOrdinal();

    public abstract boolean isMultivalue();

    public abstract String getPresentation();

    public Entity getCustomFieldPrototype() {
        return null;
    }

    public boolean isPrototyped() {
        return getCustomFieldPrototype() != null;
    }

    /** A field known to the host under an id. */
    public static class CategoryNode {
        private final String id;
        private final IField field;

        public CategoryNode(String id, IField field) {
            this.id = id;
            this.field = field;
        }

        public String getId() {
            return id;
        }

        public IField getField() {
            return field;
        }
    }

    private static final List<CategoryNode> categoryFields = new CopyOnWriteArrayList<>();

    public static void registerCategoryField(String id, IField field) {
        categoryFields.add(new CategoryNode(id, field));
    }

    /** The first registered field with the id that passes the filter, or null. */
    public static IField findCategoryField(String id, Predicate<CategoryNode> filter) {
        for (CategoryNode node : categoryFields) {
            if (node.getId().equals(id) && filter.test(node)) {
                return node.getField();
            }
        }
        return null;
    }
}
