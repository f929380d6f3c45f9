/*
 * Subscribes to the spark-data-quality topic and inherits its handling from
 * ProcessRunSparkService. It differs only in the Properties bean it passes up, the one qualified
 * as data-quality-properties.
 */
package ru.quarara.ifrs.prc.camunda.services;

import io.fabric8.kubernetes.client.KubernetesClientBuilder;

import java.util.Properties;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ExternalTaskSubscription("spark-data-quality")
public final class ProcessRunDataQualitySparkService extends ProcessRunSparkService {

    public ProcessRunDataQualitySparkService(KubernetesClientBuilder builder, @Qualifier("data-quality-properties") Properties properties) {
        super(builder, properties);
    }

}
