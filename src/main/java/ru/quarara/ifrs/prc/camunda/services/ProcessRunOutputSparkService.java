/*
 * Handles Camunda external tasks on the "spark-output" topic by submitting a Spark job to
 * Kubernetes; all logic lives in ProcessRunSparkService.
 */
package ru.quarara.ifrs.prc.camunda.services;

import io.fabric8.kubernetes.client.KubernetesClientBuilder;

import java.util.Properties;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@SuppressWarnings("unused")
@Service
@ExternalTaskSubscription("spark-output")
public final class ProcessRunOutputSparkService extends ProcessRunSparkService {

  /**
   * The qualifier picks the "output-properties" bean as the manifest template, so each topic runs
   * its own job definition.
   */
  public ProcessRunOutputSparkService(
      KubernetesClientBuilder clientBuilder,
      @Qualifier("output-properties") Properties properties) {
    super(clientBuilder, properties);
  }

}
