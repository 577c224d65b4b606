// Marks each form group found by stickyDetect with an icon (id "sticky<N>", the group's id).
// The icon asks the app for a login, an identity or a new password; submitting a form with a
// password offers it to the app for saving. "logo" is the icon picture, set before this script.
var stickyForms = {};
var stickyLastSaved = null;

function stickyAnchor(group) {
    if (group.type === 'identity') { return group.fields[0].input; }
    return group.type === 'login' && group.user ? group.user : group.pass;
}

function stickyAddIcon(group) {
    var anchor = stickyAnchor(group);
    var rect = anchor.getBoundingClientRect();
    var size = 20;
    var icon = document.createElement('img');
    icon.id = group.id;
    icon.className = 'sticky-autofill-icon';
    icon.src = typeof logo !== 'undefined' ? logo : '';
    icon.style.cssText = 'position:absolute;z-index:2147483647;cursor:pointer;margin:0;padding:0;border:0;' +
        'width:' + size + 'px;height:' + size + 'px;' +
        'left:' + (rect.right + window.pageXOffset - size - 4) + 'px;' +
        'top:' + (rect.top + window.pageYOffset + (rect.height - size) / 2) + 'px;';
    icon.addEventListener('click', function (event) {
        event.preventDefault();
        event.stopPropagation();
        if (group.type === 'registration') {
            stickyBridge.getPwd(group.id);
        } else if (group.type === 'identity') {
            stickyBridge.getValue(group.identityType, 'true', group.id, '');
        } else {
            stickyBridge.getValue('login', 'true', group.id, '');
        }
    }, true);
    document.body.appendChild(icon);
}

function stickyNames(inputs) {
    var names = [];
    for (var i = 0; i < inputs.length; i++) {
        if (inputs[i].value) { names.push({name: inputs[i].value}); }
    }
    return names;
}

// Offers what the groups of a container hold to the app, once per login and password.
function stickyOnSubmit(container) {
    for (var id in stickyForms) {
        var group = stickyForms[id];
        if (group.container !== container || !group.pass || !group.pass.value) { continue; }
        var user = group.type === 'login' && group.user ? group.user.value : '';
        var signature = group.type + '\n' + user + '\n' + group.pass.value;
        if (signature === stickyLastSaved) { continue; }
        stickyLastSaved = signature;
        if (group.type === 'login') {
            stickyBridge.saveData(user, group.pass.value);
        } else if (group.type === 'registration') {
            stickyBridge.saveRegistration({registration: {above: stickyNames(group.above),
                under: stickyNames(group.under), password: group.pass.value}});
        }
    }
}

function stickyHook(group) {
    var container = group.container;
    if (container.stickyHooked) { return; }
    container.stickyHooked = true;
    var onSubmit = function () { stickyOnSubmit(container); };
    if (container.tagName === 'FORM') {
        container.addEventListener('submit', onSubmit, true);
    }
    // Pages that send the form by script never fire "submit", so buttons and Enter count too.
    var buttons = container.querySelectorAll('button, input[type=submit], input[type=image]');
    for (var i = 0; i < buttons.length; i++) {
        buttons[i].addEventListener('click', onSubmit, true);
    }
    container.addEventListener('keydown', function (event) {
        if (event.keyCode === 13) { onSubmit(); }
    }, true);
}

// login and password, when given, fill the first login group; autoSubmit "true" then sends it.
function stickyStart(login, password, autoSubmit) {
    var old = document.querySelectorAll('.sticky-autofill-icon');
    for (var i = 0; i < old.length; i++) { old[i].parentNode.removeChild(old[i]); }
    stickyForms = {};
    if (!document.body) { return; }

    var groups = stickyDetect(document);
    for (var g = 0; g < groups.length; g++) {
        groups[g].id = 'sticky' + g;
        stickyForms[groups[g].id] = groups[g];
        stickyAddIcon(groups[g]);
        stickyHook(groups[g]);
    }

    if (login || password) {
        for (var l = 0; l < groups.length; l++) {
            if (groups[l].type !== 'login') { continue; }
            stickyFill(groups[l].user, login);
            stickyFill(groups[l].pass, password);
            if (autoSubmit === 'true') { stickySubmit(groups[l]); }
            break;
        }
    }
    stickyBridge.started();
}
