/*
 * Subscribes to the spark-dt-02-pd topic and relies on ProcessRunSparkService for all handling.
 * The only thing it sets is the Properties bean, the one qualified as dt-02-pd-properties.
 */
package ru.quarara.ifrs.prc.camunda.services;

import io.fabric8.kubernetes.client.KubernetesClientBuilder;

import java.util.Properties;

import org.camunda.bpm.client.spring.annotation.ExternalTaskSubscription;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ExternalTaskSubscription("spark-dt-02-pd")
public final class ProcessRunDt02PdSparkService extends ProcessRunSparkService {

    public ProcessRunDt02PdSparkService(KubernetesClientBuilder builder, @Qualifier("dt-02-pd-properties") Properties properties) {
        super(builder, properties);
    }

}
