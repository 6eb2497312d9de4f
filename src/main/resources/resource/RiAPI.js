var RiAPI = {
    appId: "${appId}",
    version: "${version}",
    contextPath: "${contextPath}",
    call: function (method, path, data) {
        return fetch(this.contextPath + path, {
            method: method,
            headers: {"Content-Type": "application/json"},
            body: data === undefined ? undefined : JSON.stringify(data)
        }).then(function (response) {
            return response.json();
        });
    }
};
