/*
 * Binds the k8s.* properties (master URL, namespace, token) through the Lombok setters, then packs
 * them into a fabric8 client config inside a builder bean.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import io.fabric8.kubernetes.client.ConfigBuilder;
import io.fabric8.kubernetes.client.KubernetesClientBuilder;

import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "k8s")
@Setter
@NoArgsConstructor
public class K8sClientConfiguration {

    private String masterUrl;
    private String namespace;
    private String token;

    /**
     * Returns a builder rather than a client, so each caller builds its own client; any property
     * left unset reaches the config as null.
     */
    @Bean
    public KubernetesClientBuilder getKubernetesClientBuilder(){
        return new KubernetesClientBuilder()
                .withConfig(new ConfigBuilder()
                        .withMasterUrl(masterUrl)
                        .withOauthToken(token)
                        .withNamespace(namespace)
                        .build());
    }

}
