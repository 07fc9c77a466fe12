/*
 * Rokh: the page runtime of the V5 web container (served from the js cache as carpa.v5/rokh.js).
 * PageManager.showMain loads a page script from the V5 site, creates its action and runs
 * executeMain(); the hardware back key goes to the action's onBack, else closes the page.
 */
(function (window, document) {
    var Rokh = window.Rokh = window.Rokh || {};
    Rokh.picturelist = [];
    if (window.RokhDevice && RokhDevice.injectJSBeforeReady) {
        eval(RokhDevice.injectJSBeforeReady());
    }

    function resolve(name) {
        var o = window, parts = String(name).split('.');
        for (var i = 0; i < parts.length && o; i++) {
            o = o[parts[i]];
        }
        return o;
    }

    var PageManager = window.PageManager = {
        current: null,
        get_HasMDIPanel: function () {
            return false;
        },
        showMain: function (url, actionName, params, onFormLoading) {
            var script = document.createElement('script');
            script.src = url;
            script.onload = function () {
                var Action = resolve(actionName);
                if (typeof Action !== 'function') {
                    return;
                }
                var action = new Action(params);
                PageManager.current = action;
                if (typeof onFormLoading === 'function') {
                    onFormLoading(action);
                }
                if (typeof action.executeMain === 'function') {
                    action.executeMain();
                }
            };
            document.body.appendChild(script);
        }
    };

    document.addEventListener('rokh.device.hardware.back', function () {
        var action = PageManager.current;
        if (action && typeof action.onBack === 'function') {
            action.onBack();
        } else if (window.RokhDevice) {
            RokhDevice.onReturn();
        }
    });
})(window, document);
