/*
 * Builds readable debug text for events and for persistent event entities. toDebugInfo joins an
 * event's fields into one colon-separated line. Its secure variant prints the author id where the
 * author's full name would go. The entity overload of toDebugString wraps the entity in a
 * SingleEvent and reuses the same format. The two getDeltaDescriptions overloads choose by event
 * type and describe what the event changed, one reading the persistent entity directly and the
 * other going through the Event interface. Both render each entity they mention through
 * toEntityDebugInfo.
 */
package jetbrains.youtrack.event.rollback;

import com.jetbrains.teamsys.dnq.association.AssociationSemantics;
import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics;
import com.jetbrains.teamsys.dnq.database.EntityOperations;

import java.util.ArrayList;
import java.util.List;

import jetbrains.charisma.persistent.IssueImpl;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.mps.internal.collections.runtime.ISelector;
import jetbrains.mps.internal.collections.runtime.IterableUtils;
import jetbrains.mps.internal.collections.runtime.ListSequence;
import jetbrains.mps.internal.collections.runtime.Sequence;
import jetbrains.teamsys.dnq.runtime.util.DnqUtils;
import jetbrains.youtrack.api.events.Event;
import jetbrains.youtrack.api.events.EventTypeImpl;
import jetbrains.youtrack.event.persistent.AbstractPersistentEventImpl;

public class DebugInfoMethods {

  /**
   * Fields appear in a fixed order: type prefix, event id, type code, author id, timestamp, issue
   * id, target id, target type and member name, then the author name in brackets. For example, an
   * event with no persistent primary entity, no author and no marker starts with null:null: and
   * ends with [null], with no marker suffix or star.
   */
  private static String toDebugInfo(Event event, boolean secure) {
    final String nullStub = "null";
    final Entity ape = DnqUtils.cast(event.getPrimaryEntity(), "AbstractPersistentEvent");
    final String evPt = EntityOperations.equals(ape, null) ? nullStub : ((AbstractPersistentEventImpl) DnqUtils.getPersistentClassInstance(ape, "AbstractPersistentEvent")).getTypePrefix(ape);
    final String evId = EntityOperations.equals(ape, null) ? nullStub : event.getPrimaryEntity().toIdString();
    final Entity etype = event.getType();
    // Maps the event type to a short code. Any type other than the four compared here, including
    // REMOVE, falls through to REM_, and a missing type prints null.
    final String tyId = EntityOperations.equals(etype, null) ? nullStub :
      (EntityOperations.equals(etype, EventTypeImpl.MODIFY_LINK.get()) ? "LINK" :
        (EntityOperations.equals(etype, EventTypeImpl.MODIFY_PROPERTY.get()) ? "PROP" :
          (EntityOperations.equals(etype, EventTypeImpl.MODIFY_STUB.get()) ? "STUB" :
            (EntityOperations.equals(etype, EventTypeImpl.ADD.get()) ? "ADD_" : "REM_"))));
    final long time = event.getTimestamp();
    final String member = event.getMemberName();
    final String meId = (member == null) ? nullStub : member;
    final Entity author = event.getAuthor();
    final String auId = EntityOperations.equals(author, null) ? nullStub : author.toIdString();
    // In secure mode the full name is never read, so the author id appears twice, once as a field
    // and once in brackets.
    final String auNm = EntityOperations.equals(author, null) ? nullStub : (secure ? auId : (String) PrimitiveAssociationSemantics.get(author, "fullName", String.class, null));
    String taId = null;
    String taTy = null;
    // An IllegalStateException while reading the target counts as having no target, so both target
    // fields print null instead of aborting the whole line.
    try {
      Entity target = event.getTarget();
      taId = target.toIdString();
      taTy = target.getType();
    } catch (IllegalStateException ise) {
      taId = nullStub;
      taTy = nullStub;
    }
    final Entity issue = event.getIssue();
    final String isId = EntityOperations.equals(issue, null) ? nullStub : ((IssueImpl) (Object) DnqUtils.getPersistentClassInstance(issue, "Issue")).getId(issue);
    final Byte marker = event.getMarker();
    final String delim = ":";
    StringBuilder sb = new StringBuilder();
    sb.append(evPt).append(delim);
    sb.append(evId).append(delim);
    sb.append(tyId).append(delim);
    sb.append(auId).append(delim);
    sb.append(time).append(delim);
    sb.append(isId).append(delim);
    sb.append(taId).append(delim);
    sb.append(taTy).append(delim);
    sb.append(meId).append(" [");
    sb.append(auNm).append("]");
    // The marker is appended only when present, so marked lines carry one more colon-separated
    // field than unmarked ones.
    if (marker != null) {
      sb.append(delim).append(marker);
    }
    // A trailing star marks a persistent event whose corrupted property is true; events without a
    // persistent primary entity never get it.
    if (!EntityOperations.equals(ape, null)  &&  (Boolean) PrimitiveAssociationSemantics.get(ape, "corrupted", Boolean.class, null)) {
      sb.append("*");
    }
    return sb.toString();
  }

  public static String toDebugString(Event event) {
    return toDebugInfo(event, false);
  }

  public static String toSecureDebugString(Event event) {
    return toDebugInfo(event, true);
  }

  /**
   * Gives raw event entities the same non-secure format as events by wrapping them first.
   */
  public static String toDebugString(Entity entity) {
    return toDebugString(new SingleEvent(entity));
  }

  /**
   * Reads the delta straight from the persistent event entity. For a property change it reports
   * the stored old value and whether the value is delta encoded, but not the new value.
   */
  public static Iterable<String> getDeltaDescriptions(Entity entity) {
    // Every branch here adds at most two entries, so the initial capacity covers all of them.
    List<String> delta = ListSequence.fromList(new ArrayList<String>(2));
    if (EntityOperations.equals(AssociationSemantics.getToOne(entity, "type"), EventTypeImpl.MODIFY_PROPERTY.get())) {
      Comparable old = ((AbstractPersistentEventImpl) DnqUtils.getPersistentClassInstance(entity, "AbstractPersistentEvent")).getOldPropertyDirectly(entity);
      ListSequence.fromList(delta).addElement("PROP-: " + old);
      ListSequence.fromList(delta).addElement("PROP\u00b1: " + ((AbstractPersistentEventImpl) DnqUtils.getPersistentClassInstance(entity, "AbstractPersistentEvent")).isDeltaEncoded(entity));
    } else if (EntityOperations.equals(AssociationSemantics.getToOne(entity, "type"), EventTypeImpl.MODIFY_LINK.get())) {
      // Removed and added links each become one entry, joined with semicolons; an empty link set
      // leaves nothing after the label.
      ListSequence.fromList(delta).addElement("LINK-: " + IterableUtils.join(Sequence.fromIterable(((AbstractPersistentEventImpl) DnqUtils.getPersistentClassInstance(entity, "AbstractPersistentEvent")).getRemovedLinks(entity)).select(new ISelector<Entity, String>() {
        public String select(Entity e) {
          return toEntityDebugInfo(e);
        }
      }), "; "));
      ListSequence.fromList(delta).addElement("LINK+: " + IterableUtils.join(Sequence.fromIterable(((AbstractPersistentEventImpl) DnqUtils.getPersistentClassInstance(entity, "AbstractPersistentEvent")).getAddedLinks(entity)).select(new ISelector<Entity, String>() {
        public String select(Entity e) {
          return toEntityDebugInfo(e);
        }
      }), "; "));
    } else if (EntityOperations.equals(AssociationSemantics.getToOne(entity, "type"), EventTypeImpl.ADD.get())) {
      // ADD and REMOVE events describe the entity that was created or removed, read as the event's
      // target.
      ListSequence.fromList(delta).addElement("ENTITY+: " + toEntityDebugInfo(((AbstractPersistentEventImpl) DnqUtils.getPersistentClassInstance(entity, "AbstractPersistentEvent")).getTarget(entity)));
    } else if (EntityOperations.equals(AssociationSemantics.getToOne(entity, "type"), EventTypeImpl.REMOVE.get())) {
      ListSequence.fromList(delta).addElement("ENTITY-: " + toEntityDebugInfo(((AbstractPersistentEventImpl) DnqUtils.getPersistentClassInstance(entity, "AbstractPersistentEvent")).getTarget(entity)));
    } else if (EntityOperations.equals(AssociationSemantics.getToOne(entity, "type"), EventTypeImpl.MODIFY_STUB.get())) {
      ListSequence.fromList(delta).addElement("STUB");
    } else {
      // A type outside the five known ones yields a single placeholder entry rather than an error.
      ListSequence.fromList(delta).addElement("Obsolete event type");
    }
    return delta;
  }

  /**
   * Works through the Event interface, so it reports both old and new property values. The
   * delta-encoding flag is added only when the primary entity is a persistent event, giving two or
   * three entries for a property change.
   */
  public static Iterable<String> getDeltaDescriptions(Event event) {
    List<String> delta = ListSequence.fromList(new ArrayList<String>(2));
    Entity type = event.getType();
    if (EntityOperations.equals(type, EventTypeImpl.MODIFY_PROPERTY.get())) {
      ListSequence.fromList(delta).addElement("PROP-: " + event.getOldPropertyValue());
      ListSequence.fromList(delta).addElement("PROP+: " + event.getNewPropertyValue());
      Entity en = DnqUtils.cast(event.getPrimaryEntity(), "AbstractPersistentEvent");
      if (!EntityOperations.equals(en, null)) {
        ListSequence.fromList(delta).addElement("DELTA: " + ((AbstractPersistentEventImpl) DnqUtils.getPersistentClassInstance(en, "AbstractPersistentEvent")).isDeltaEncoded(en));
      }
    } else if (EntityOperations.equals(type, EventTypeImpl.MODIFY_LINK.get())) {
      ListSequence.fromList(delta).addElement("LINK-: " + IterableUtils.join(Sequence.fromIterable(event.getRemovedLinks()).select(new ISelector<Entity, String>() {
        public String select(Entity e) {
          return toEntityDebugInfo(e);
        }
      }), "; "));
      ListSequence.fromList(delta).addElement("LINK+: " + IterableUtils.join(Sequence.fromIterable(event.getAddedLinks()).select(new ISelector<Entity, String>() {
        public String select(Entity e) {
          return toEntityDebugInfo(e);
        }
      }), "; "));
    } else if (EntityOperations.equals(type, EventTypeImpl.ADD.get())) {
      // Unlike toDebugInfo, this does not catch a failure to read the target.
      ListSequence.fromList(delta).addElement("ENTITY+: " + toEntityDebugInfo(event.getTarget()));
    } else if (EntityOperations.equals(type, EventTypeImpl.REMOVE.get())) {
      ListSequence.fromList(delta).addElement("ENTITY-: " + toEntityDebugInfo(event.getTarget()));
    } else if (EntityOperations.equals(type, EventTypeImpl.MODIFY_STUB.get())) {
      ListSequence.fromList(delta).addElement("STUB");
    } else {
      ListSequence.fromList(delta).addElement("Obsolete event type");
    }
    return delta;
  }

  /**
   * Starts from the entity id and adds a readable label. An issue adds its issue id, with :deleted
   * appended when its deleted flag is set. Any other entity adds its name, or failing that its
   * versionName; with neither, only the id is returned.
   */
  private static String toEntityDebugInfo(Entity entity) {
    String result = entity.toIdString();
    if (DnqUtils._instanceOf(entity, "Issue")) {
      result += " (" + ((IssueImpl) (Object) DnqUtils.getPersistentClassInstance(DnqUtils.cast(entity, "Issue"), "Issue")).getId(DnqUtils.cast(entity, "Issue"))
              + (((Boolean) PrimitiveAssociationSemantics.get(DnqUtils.cast(entity, "Issue"), "deleted", Boolean.class, null)).booleanValue() ? ":deleted)" : ")");
    } else {
      // The name property is checked first, so it wins over versionName when both exist.
      List<String> propNames = entity.getPropertyNames();
      if (propNames.contains("name")) {
        result += " (" + entity.getProperty("name") + ")";
      } else if (propNames.contains("versionName")) {
        result += " (" + entity.getProperty("versionName") + ")";
      }
    }
    return result;
  }
}
