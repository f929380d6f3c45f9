/*
 * Handles Camunda external tasks on the "spark-input-transform" topic by submitting a Spark job to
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
@ExternalTaskSubscription("spark-input-transform")
public final class ProcessRunInputTransformSparkService extends ProcessRunSparkService {

  /**
   * The qualifier picks the "input-transform-properties" bean as the manifest template, so each
   * topic runs its own job definition.
   */
  public ProcessRunInputTransformSparkService(
      KubernetesClientBuilder clientBuilder,
      @Qualifier("input-transform-properties") Properties properties) {
    super(clientBuilder, properties);
  }

}
