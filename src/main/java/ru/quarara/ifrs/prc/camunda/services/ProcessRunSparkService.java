/*
 * Turns a Camunda external task into a Kubernetes resource: each subclass supplies a flat
 * Properties template whose values may hold %{variable} placeholders. execute fills those from the
 * task's variables, nests the dotted keys into maps, dumps them as YAML and applies the result. It
 * then completes the task with the resource's metadata.name and, when facade.stat has a row for
 * the task's data_snapshot, that row's reporting date. Any exception on this path is reported as a
 * BPMN error instead of a completion.
 */
package ru.quarara.ifrs.prc.camunda.services;

import io.fabric8.kubernetes.client.KubernetesClient;
import io.fabric8.kubernetes.client.KubernetesClientBuilder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.camunda.bpm.client.task.ExternalTask;
import org.camunda.bpm.client.task.ExternalTaskHandler;
import org.camunda.bpm.client.task.ExternalTaskService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import static java.util.Arrays.asList;
import static java.util.Comparator.comparing;

@SuppressWarnings("unused") // properties, clientBuilder...
@Slf4j
@RequiredArgsConstructor
public abstract class ProcessRunSparkService implements ExternalTaskHandler {

  /**
   * With several matching rows, no order is given, so which reporting_date comes back is not
   * fixed.
   */
  private static final String REPORTING_DATE = """
          select  reporting_date
          from    facade.stat
          where   data_snapshot = ?
          limit   1
      """;

  /**
   * Produces a four-digit year, two-digit month and two-digit day joined by hyphens.
   */
  private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

  /**
   * Field injection means subclasses pass only the builder and template; the field is null until
   * Spring injects it after construction.
   */
  @Getter
  @Autowired
  private JdbcTemplate jdbcTemplate;

  @Getter
  private final KubernetesClientBuilder clientBuilder;

  @Getter
  private final Properties properties;

  public void execute(
      ExternalTask externalTask,
      ExternalTaskService externalTaskService) {

    try {
      // The manifest is applied before the date query, so a failing query still leaves the job
      // submitted while the task gets a BPMN error.
      final String task_name = submitManifest(externalTask);
      // Read from the raw template, not the substituted copy, so any placeholder in this label
      // stays unreplaced.
      final String task_stage_name = properties.getProperty("metadata.labels.stage");
      final String data_snapshot = externalTask.getVariable("data_snapshot");

      final String reporting_date = getReportingDate(data_snapshot);

      final HashMap<String, Object> vars = new HashMap<>();
      vars.put("task_name", task_name);
      vars.put("task_stage_name", task_stage_name);
      vars.put("task_status", "init");
      vars.put("task_status_counter", 0);
      // When no row matches, this completion sets no reporting_date variable at all.
      if (reporting_date != null) {
        vars.put("reporting_date", reporting_date);
      }

      externalTaskService.complete(externalTask, vars);
    } catch (Exception e) {
      // The error code is the subclass's simple name plus " failed", so a catching BPMN event must
      // use that exact string; task_name here is the class name, not a manifest name.
      externalTaskService.handleBpmnError(
          externalTask,
          this.getClass().getSimpleName() + " failed",
          e.getLocalizedMessage(),
          Map.of(
              "task_name",
              this.getClass().getSimpleName(),
              "task_status",
              "failed"));
    }

  }

  /**
   * Returns null when no row matches; a failing query throws, so execute reports a BPMN error.
   */
  private String getReportingDate(String data_snapshot) {
    try {
      final java.sql.Date r = jdbcTemplate
          .queryForObject(REPORTING_DATE, java.sql.Date.class, data_snapshot);
      return r != null ? formatter.format(r.toLocalDate()) : null;
    } catch (EmptyResultDataAccessException e) {
      return null;
    }

  }

  /**
   * Lets checked exceptions from loading or closing escape undeclared; execute's catch turns them
   * into BPMN errors.
   */
  @SneakyThrows
  private String submitManifest(ExternalTask externalTask) {
    final Properties extendedProperties = getExtendedProperties(externalTask);

    final String yaml = toYaml(extendedProperties);

    try (KubernetesClient client = clientBuilder.build();
        final ByteArrayInputStream manifestInputStream = new ByteArrayInputStream(
            yaml.getBytes(StandardCharsets.UTF_8))) {
      final var obj = client.load(manifestInputStream);
      // If a resource with this name already exists, it is deleted before applying, so a rerun
      // replaces the old job instead of patching it.
      if (!obj.get().isEmpty()) {
        obj.delete();
      }
      obj.serverSideApply();
      // The name is taken after substitution, so a template name of job-%{data_snapshot} with
      // data_snapshot S1 returns job-S1.
      return extendedProperties.getProperty("metadata.name");
    }
  }

  /**
   * Each template value has every %{name} replaced by String.valueOf of that variable, so a null
   * variable becomes "null" and placeholders with no matching variable stay literal; the template
   * itself is left unchanged.
   */
  public Properties getExtendedProperties(ExternalTask externalTask) {
    final Properties extendedProperties = new Properties();

    final Map<String, Object> vars = externalTask.getAllVariables();

    for (String p : properties.stringPropertyNames()) {
      String v = properties.getProperty(p, "");
      for (String n : vars.keySet()) {
        v = v.replace("%{" + n + "}", String.valueOf(vars.get(n)));
      }
      extendedProperties.setProperty(p, v);
    }
    return extendedProperties;
  }

  /**
   * Splits each key on dots into nested maps, so "spec.driver.cores"=2 becomes spec, then driver,
   * then cores=2; the listed keys are parsed to Integer so YAML writes numbers, and a non-numeric
   * value throws and fails the task.
   */
  private static Map<String, Object> hierarchy(Properties properties) {
    List<String> integerKeys = asList(
        "spec.timeToLiveSeconds",
        "spec.driver.cores",
        "spec.executor.instances",
        "spec.executor.cores"
    );

    @SuppressWarnings("unchecked")
    HashMap<String, Object> hierarchy = new HashMap<>();
    for (String key : properties.stringPropertyNames()) {
      // spark config keys keep the dots of their own name after "spec.sparkConf."
      String[] p = key.split("\\.", key.startsWith("spec.sparkConf.") ? 3 : 0);
      Object v = properties.getProperty(key);
      @SuppressWarnings("unchecked")
      HashMap<String, Object> c = hierarchy;
      v = integerKeys.contains(key) ? Integer.parseInt((String) v) : v;
      for (int j = 0; j < p.length; j++) {
        if (j != p.length - 1) {
          c = (HashMap<String, Object>) c.computeIfAbsent(p[j], x -> new HashMap<String, Object>());
        } else {
          c.put(p[j], v);
        }
      }
    }

    // A top level made only of numeric keys would turn into a list, which cannot serve as a
    // manifest root.
    if (fixList(hierarchy) instanceof Map<?, ?> m) {
      //noinspection unchecked
      return (Map<String, Object>) m;
    } else {
      throw new RuntimeException("Unexpected list on top level");
    }
  }

  // maps whose keys are all numeric become lists ordered by key
  @SuppressWarnings("unchecked")
  private static Object fixList(Object o) {
    // Keys "0", "2", "10" become a three-item list ordered numerically, not as strings; gaps are
    // dropped, and an empty map also becomes an empty list because allMatch is true on no keys.
    if (o instanceof Map<?, ?>) {
      Map<String, Object> m = (Map<String, Object>) o;
      if (m.keySet().stream().allMatch(x -> x.matches("\\d+"))) {
        return m.entrySet()
            .stream()
            .sorted(comparing(x -> Integer.parseInt(x.getKey())))
            .map(Map.Entry::getValue)
            .map(ProcessRunSparkService::fixList)
            .toList();
      } else {
        return m.entrySet().stream().collect(Collectors.toMap(
            Map.Entry::getKey,
            x -> fixList(x.getValue())
        ));
      }
    }
    return o;
  }

  /**
   * Block style with two-space indents and list dashes indented under their parent key; key order
   * follows hash-map iteration, not template order.
   */
  private String toYaml(Properties properties) {

    final DumperOptions dumperOptions = new DumperOptions();
    dumperOptions.setIndent(2);
    dumperOptions.setIndicatorIndent(2);
    dumperOptions.setIndentWithIndicator(true);
    dumperOptions.setPrettyFlow(true);
    dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    return new Yaml(dumperOptions).dump(hierarchy(properties));

  }

}
