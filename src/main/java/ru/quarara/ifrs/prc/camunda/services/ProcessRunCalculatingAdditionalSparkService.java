/*
 * Subscribes to the spark-calculating-additional topic and reuses ProcessRunSparkService for the
 * handling. Its constructor passes the Kubernetes client builder through and selects the
 * Properties bean qualified as calculating-additional-properties.
 */
package ru.quarara.ifrs.prc.camunda.services;

import io.fabric8.kubernetes.client.KubernetesClientBuilder;

import java.util.Properties;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ExternalTaskSubscription("spark-calculating-additional")
public final class ProcessRunCalculatingAdditionalSparkService extends ProcessRunSparkService {

    public ProcessRunCalculatingAdditionalSparkService(KubernetesClientBuilder builder, @Qualifier("calculating-additional-properties") Properties properties) {
        super(builder, properties);
    }

}
