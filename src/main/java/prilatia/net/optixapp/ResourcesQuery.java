// Written by hand in the form Apollo Android 2.5's Java codegen gives (apollo-compiler is not
// served here), with only the fields the app reads.
package prilatia.net.optixapp;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

public final class ResourcesQuery implements Query<ResourcesQuery.Data, ResourcesQuery.Data, ResourcesQuery.Variables> {
  /**
   * operationId() returns this value unchanged, so every instance of the query reports the same
   * id.
   */
  public static final String OPERATION_ID = "38b50280b6e1367b2b88511ce373fa5781fc26a73f2cedc23c386c40c6023ff0";

  /**
   * The text is minified once, when the class loads. It asks for five fields on each item of
   * resources.data, which are the same five that Data1's response fields read.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query Resources($organization_id: String!) { resources(organization_id: $organization_id) { data { resource_id name resource_type_id location_id is_24_hours } } }");

  /**
   * The name is given by a lambda, since OperationName has a single method.
   */
  public static final OperationName OPERATION_NAME = () -> "Resources";

  private final ResourcesQuery.Variables variables;

  /**
   * Every instance holds a non-null organization id, because a null one fails the null check
   * before Variables is built.
   */
  public ResourcesQuery(String organization_id) {
    Utils.checkNotNull(organization_id, "organization_id == null");
    variables = new ResourcesQuery.Variables(organization_id);
  }

  @Override public String operationId() { return OPERATION_ID; }

  @Override public String queryDocument() { return QUERY_DOCUMENT; }

  /**
   * The query's data type and its wrapped type are both Data, so the parsed data is passed through
   * as it is.
   */
  @Override public ResourcesQuery.Data wrapData(ResourcesQuery.Data data) { return data; }

  @Override public ResourcesQuery.Variables variables() { return variables; }

  /**
   * Each call builds a new mapper chain: Data.Mapper creates a Resources.Mapper, which creates a
   * Data1.Mapper.
   */
  @Override public ResponseFieldMapper<ResourcesQuery.Data> responseFieldMapper() { return new Data.Mapper(); }

  public static Builder builder() { return new Builder(); }

  @Override public OperationName name() { return OPERATION_NAME; }

  @Override
  public Response<ResourcesQuery.Data> parse(BufferedSource source, ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // The parser reads the response JSON and turns its data object into Data through
    // responseFieldMapper().
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  public Response<ResourcesQuery.Data> parse(ByteString byteString, ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // The bytes are wrapped in an okio Buffer so that both ByteString overloads share the
    // BufferedSource path.
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override public Response<ResourcesQuery.Data> parse(BufferedSource source) throws IOException {
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override public Response<ResourcesQuery.Data> parse(ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  @Override public ByteString composeRequestBody(ScalarTypeAdapters scalarTypeAdapters) {
    // Passes autoPersistQueries false and withQueryDocument true, so the body carries the full
    // query text; the no-argument overload below does the same with the default adapters.
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
  }

  @Override public ByteString composeRequestBody() {
    return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument, ScalarTypeAdapters scalarTypeAdapters) {
    // This is the only overload that lets the caller choose persisted-query mode and whether the
    // document text is included.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  public static final class Builder {
    private String organization_id;

    Builder() {
    }

    public Builder organization_id(String organization_id) {
      this.organization_id = organization_id;
      return this;
    }

    /**
     * If organization_id() was never called, the field is still null and the constructor's null
     * check rejects it.
     */
    public ResourcesQuery build() {
      return new ResourcesQuery(organization_id);
    }
  }

  public static final class Variables extends Operation.Variables {
    private final String organization_id;

    /**
     * The key must match the $organization_id variable in QUERY_DOCUMENT. Being transient, the map
     * is left out of Java serialization.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    Variables(String organization_id) {
      this.organization_id = organization_id;
      this.valueMap.put("organization_id", organization_id);
    }

    /**
     * Callers get a read-only view, so they cannot change the variables the request is built from.
     */
    @Override public Map<String, Object> valueMap() { return Collections.unmodifiableMap(valueMap); }

    @Override public InputFieldMarshaller marshaller() {
      // Writes the same value under the same name as valueMap, so both views of the variables
      // agree.
      return writer -> writer.writeString("organization_id", organization_id);
    }
  }

  public static class Data implements Operation.Data {
    /**
     * The single field binds its organization_id argument to the query variable of that name, and
     * its true flag marks resources as optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("resources", "resources", new UnmodifiableMapBuilder<String, Object>(1)
        .put("organization_id", new UnmodifiableMapBuilder<String, Object>(2).put("kind", "Variable").put("variableName", "organization_id").build())
        .build(), true, Collections.<ResponseField.Condition>emptyList())
    };

    final Resources resources;

    public Data(Resources resources) {
      this.resources = resources;
    }

    public Resources resources() { return this.resources; }

    @Override public ResponseFieldMarshaller marshaller() {
      // A missing resources object is written as null, not as an empty object.
      return writer -> writer.writeObject($responseFields[0], resources != null ? resources.marshaller() : null);
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      final Resources.Mapper resourcesFieldMapper = new Resources.Mapper();

      @Override public Data map(ResponseReader reader) {
        // The shared Resources mapper reads the nested object, and Data accepts null when
        // resources is absent.
        final Resources resources = reader.readObject($responseFields[0], (ResponseReader.ObjectReader<Resources>) resourcesFieldMapper::map);
        return new Data(resources);
      }
    }
  }

  public static class Resources {
    static final ResponseField[] $responseFields = {
      ResponseField.forList("data", "data", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    final List<Data1> data;

    public Resources(List<Data1> data) {
      // A response whose data list is null cannot be built into Resources and fails here.
      this.data = Utils.checkNotNull(data, "data == null");
    }

    public List<Data1> data() { return this.data; }

    public ResponseFieldMarshaller marshaller() {
      return writer -> {
        // Each item is written through its own marshaller, in list order.
        writer.writeList($responseFields[0], data, (ResponseWriter.ListWriter<Data1>) (items, listItemWriter) -> {
          for (Data1 item : items) {
            listItemWriter.writeObject(item.marshaller());
          }
        });
      };
    }

    public static final class Mapper implements ResponseFieldMapper<Resources> {
      final Data1.Mapper data1FieldMapper = new Data1.Mapper();

      @Override public Resources map(ResponseReader reader) {
        // Each list element is read as an object by the one Data1 mapper held in this class.
        final List<Data1> data = reader.readList($responseFields[0], (ResponseReader.ListReader<Data1>) listItemReader ->
            listItemReader.readObject((ResponseReader.ObjectReader<Data1>) data1FieldMapper::map));
        return new Resources(data);
      }
    }
  }

  public static class Data1 {
    /**
     * The array indices are shared by marshaller() and Mapper.map(). Index 0 is resource_id, 1 is
     * name, 2 is resource_type_id, 3 is location_id and 4 is is_24_hours. Reordering the array
     * changes which field each of those calls reads or writes.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forInt("resource_id", "resource_id", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("name", "name", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("resource_type_id", "resource_type_id", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("location_id", "location_id", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("is_24_hours", "is_24_hours", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final Integer resource_id;
    final String name;
    final String resource_type_id;
    final Integer location_id;
    final Boolean is_24_hours;

    public Data1(Integer resource_id, String name, String resource_type_id, Integer location_id, Boolean is_24_hours) {
      // Only resource_id, name and location_id are required; resource_type_id and is_24_hours may
      // stay null, as their response fields allow.
      this.resource_id = Utils.checkNotNull(resource_id, "resource_id == null");
      this.name = Utils.checkNotNull(name, "name == null");
      this.resource_type_id = resource_type_id;
      this.location_id = Utils.checkNotNull(location_id, "location_id == null");
      this.is_24_hours = is_24_hours;
    }

    public Integer resource_id() { return this.resource_id; }

    public String name() { return this.name; }

    public String resource_type_id() { return this.resource_type_id; }

    public Integer location_id() { return this.location_id; }

    public Boolean is_24_hours() { return this.is_24_hours; }

    public ResponseFieldMarshaller marshaller() {
      return writer -> {
        // The write order follows the response-field indices 0 to 4.
        writer.writeInt($responseFields[0], resource_id);
        writer.writeString($responseFields[1], name);
        writer.writeString($responseFields[2], resource_type_id);
        writer.writeInt($responseFields[3], location_id);
        writer.writeBoolean($responseFields[4], is_24_hours);
      };
    }

    public static final class Mapper implements ResponseFieldMapper<Data1> {
      @Override public Data1 map(ResponseReader reader) {
        // A null value in any of the three required fields makes the constructor below fail, so
        // the whole list read fails.
        final Integer resource_id = reader.readInt($responseFields[0]);
        final String name = reader.readString($responseFields[1]);
        final String resource_type_id = reader.readString($responseFields[2]);
        final Integer location_id = reader.readInt($responseFields[3]);
        final Boolean is_24_hours = reader.readBoolean($responseFields[4]);
        return new Data1(resource_id, name, resource_type_id, location_id, is_24_hours);
      }
    }
  }
}
